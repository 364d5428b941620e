// Stand-in for the social network SDK (sign-in and Graph API): the session status listener.
package com.facebook;

/**
 * Hears the state changes of a session.
 */
public interface an {
	void call(Session session, SessionState state, Exception exception);
}
