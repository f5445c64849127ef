package org.garrivel.android.tvlab.tv.guide.domain.model;

import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.data.source.remote.model.login.Account;

/**
 * Provides data model for session.
 * The instance is persisted per login name.
 */
public class TvGuideSession {

    private String sessionId, loginName, accessCode;
    private Account account;

    /**
     * Returns session ID
     * @return session ID
     */
    public String getId() {
        return sessionId;
    }

    public TvGuideSession setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    /**
     * Returns login name
     * @return login name
     */
    public String getLoginName() {
        return loginName;
    }

    public TvGuideSession loginName(String loginName) {
        this.loginName = loginName;
        return this;
    }

    public TvGuideSession accessCode(String accessCode) {
        this.accessCode = accessCode;
        return this;
    }

    /**
     * Returns account related to the session
     * @return account related to the session
     */
    public Account getAccount() {
        return account;
    }

    public TvGuideSession account(Account account) {
        this.account = account;
        return this;
    }

    /**
     * Stores current session info for future use if the login name is known
     */
    public void save() {
        if (loginName != null) {
            String key = getStorageKey(loginName);
            // Hawk keeps the whole object under a key per login name, so different logins do not
            // overwrite each other.
            Hawk.put(key, this);
        }
    }

    /**
     * Returns session object for the login name that was stored previously or null if not applicable
     * @param loginName login name the session was stored for
     * @return session object stored earlier
     */
    public static TvGuideSession restore(String loginName) {
        // Null login means nothing was stored, so there is nothing to look up.
        if (loginName == null) {
            return null;
        }
        String key = getStorageKey(loginName);
        return Hawk.get(key);
    }

    /**
     * Builds session storage key name the session data is associated with specific login name.
     * @param loginName arbitrary valid {@link String}
     * @return session key
     */
    private static String getStorageKey(String loginName) {
        // Example: login "abc" gives the canonical class name followed by "#abc".
        return TvGuideSession.class.getCanonicalName() + "#" + loginName;
    }
}
