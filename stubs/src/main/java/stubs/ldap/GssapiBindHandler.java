/*
 * Stands in for an LDAP directory's SASL GSSAPI bind: the JDK's javax.security.sasl GSSAPI server, run as the
 * LDAP service principal logged in from its keytab, serves the GSSAPI binds of the in-memory directory.
 */
package stubs.ldap;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.InMemorySASLBindHandler;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.ResultCode;

import java.io.File;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslServer;

import org.apache.kerby.kerberos.kerb.client.JaasKrbUtil;

public class GssapiBindHandler extends InMemorySASLBindHandler {

	private final Subject service;

	private final String host;

	/**
	 * @param principal the service principal, "ldap/<host>"
	 */
	public GssapiBindHandler(String principal, File keytab) throws LoginException {
		service = JaasKrbUtil.loginUsingKeytab(principal, keytab);
		host = principal.substring(principal.indexOf('/') + 1);
	}

	@Override
	public String getSASLMechanismName() {
		return "GSSAPI";
	}

	@Override
	public BindResult processSASLBind(InMemoryRequestHandler handler, int messageID, DN bindDN, ASN1OctetString credentials, List<Control> controls) {
		try {
			return Subject.doAs(service, (PrivilegedExceptionAction<BindResult>) () -> {
				// one SASL exchange per connection, over several bind requests
				Map<String, Object> state = handler.getConnectionState();
				SaslServer sasl = (SaslServer) state.get("GSSAPI");
				if (sasl == null) {
					sasl = Sasl.createSaslServer("GSSAPI", "ldap", host, null, callbacks -> {
						AuthorizeCallback authorize = (AuthorizeCallback) callbacks[0];
						authorize.setAuthorized(authorize.getAuthenticationID().equals(authorize.getAuthorizationID()));
					});
					state.put("GSSAPI", sasl);
				}
				byte[] challenge = sasl.evaluateResponse(credentials == null ? new byte[0] : credentials.getValue());
				if (!sasl.isComplete()) {
					return new BindResult(messageID, ResultCode.SASL_BIND_IN_PROGRESS, null, null, null, null, new ASN1OctetString(challenge));
				}
				state.remove("GSSAPI");
				return new BindResult(messageID, ResultCode.SUCCESS, null, null, null, null);
			});
		} catch (PrivilegedActionException e) {
			handler.getConnectionState().remove("GSSAPI");
			return new BindResult(messageID, ResultCode.INVALID_CREDENTIALS, e.getException().toString(), null, null, null);
		}
	}
}
