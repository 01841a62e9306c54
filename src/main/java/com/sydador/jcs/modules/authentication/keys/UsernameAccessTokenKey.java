package com.sydador.jcs.modules.authentication.keys;

import com.sydador.connector.authentication.LicenseType;
import com.sydador.jcs.modules.authentication.api.AccessToken;
import com.sydador.jcs.modules.authentication.keys.internal.SecretBasedKey;

/**
 * A {@link SecretBasedKey} that holds a username and an access token.
 */
public class UsernameAccessTokenKey extends SecretBasedKey {

    /** serial */
    private static final long serialVersionUID = -924167826381850528L;

    /**
     * Kept in addition to the token string passed to the superclass, for getAccessToken, equals
     * and hashCode.
     */
    @SuppressWarnings("nls")
    private AccessToken<String> accessToken;

    /**
     * Constructs the key with the specified data. The key can only be used for the specified tenant and for the
     * specified license type.
     * @param username user that should perform the login
     * @param accessToken the access token.
     * @param licenseType - the license type that should be used for the login
     * @param tenant - the tenant that should be logged in
     */
    public UsernameAccessTokenKey(String username, AccessToken<String> accessToken, LicenseType licenseType, String tenant) {
        // The token string serves as the secret, so a null access token fails here.
        super(username, accessToken.token(), licenseType, tenant);
        this.accessToken = accessToken;
    }

    /**
     * Constructs the key with the specified data. The key can only be used for the specified tenant and for the
     * specified license type.
     * @param username user that should perform the login
     * @param accessToken the access token.
     * @param license - the license type that should be used for the login
     * @param tenant - the tenant that should be logged in
     */
    public UsernameAccessTokenKey(String username, AccessToken<String> accessToken, int license, String tenant) {
        // The int is mapped through LicenseType.from before delegation.
        this(username, accessToken, LicenseType.from(license), tenant);
    }

    /**
     * Returns the access token.
     * @return the access token.
     */
    public AccessToken<String> getAccessToken() {
        return this.accessToken;
    }

    @SuppressWarnings("nls")
    @Override
    public String toString() {
        // The token is never printed, so logging a key does not expose it.
        return "UsernameAccessTokenKey [accessToken=" + "not logged" + ", username=" + this.username + ", license=" + this.license
            + ", tenant=" + this.tenant + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The class hash keeps keys of different classes apart even when the base fields match.
        result = prime * result + this.getClass().hashCode();
        result = prime * result + ((this.accessToken == null) ? 0 : this.accessToken.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        UsernameAccessTokenKey other = (UsernameAccessTokenKey) obj;
        // Besides the superclass fields and the exact class, keys must hold equal access tokens;
        // two null tokens count as equal.
        if (this.accessToken == null) {
            if (other.accessToken != null)
                return false;
        } else if (!this.accessToken.equals(other.accessToken))
            return false;
        return true;
    }
}
