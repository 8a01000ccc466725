package com.elrolin.cloudprinter.model;

/**
 * The session that login and register hand back.
 */
public class CRUserInfo {
    private String sessionId;
    private String userId;

    public CRUserInfo(String sessionId, String userId) {
        this.sessionId = sessionId;
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }
}
