package com.sydador.connector.ldap.kerberosauthentication;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Asks for the user name and the password on the console, or on standard input when there is no
 * console (so the answers can come from a pipe, one a line).
 */
public class SaCallbackHandler implements CallbackHandler {

	/**
	 * Shared, so lines read ahead by one question are there for the next one.
	 */
	private static BufferedReader stdin;

	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			if (callback instanceof NameCallback) {
				NameCallback nameCallback = (NameCallback) callback;
				nameCallback.setName(readLine(nameCallback.getPrompt()));
			} else if (callback instanceof PasswordCallback) {
				PasswordCallback passwordCallback = (PasswordCallback) callback;
				passwordCallback.setPassword(readPassword(passwordCallback.getPrompt()));
			} else {
				throw new UnsupportedCallbackException(callback);
			}
		}
	}

	private static String readLine(String prompt) throws IOException {
		Console console = System.console();
		String line;
		if (console != null) {
			line = console.readLine("%s", prompt);
		} else {
			System.out.print(prompt);
			System.out.flush();
			line = stdin().readLine();
		}
		if (line == null) {
			throw new IOException("No input for \"" + prompt + "\".");
		}
		return line;
	}

	private static char[] readPassword(String prompt) throws IOException {
		Console console = System.console();
		if (console == null) {
			return readLine(prompt).toCharArray();
		}
		char[] password = console.readPassword("%s", prompt);
		if (password == null) {
			throw new IOException("No input for \"" + prompt + "\".");
		}
		return password;
	}

	private static synchronized BufferedReader stdin() {
		if (stdin == null) {
			stdin = new BufferedReader(new InputStreamReader(System.in));
		}
		return stdin;
	}
}
