/*
 * Stand-in for the Facebook SDK's AccessToken. The SDK is a sign-in service that reaches only
 * Facebook's servers, so there is no login screen here: the signed-in user is the one in the
 * stand-in graph's data (StandInGraph). The declined permissions, source and last refresh that
 * the constructor takes are not kept: nothing reads them.
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String accessToken, String applicationId, String userId,
                       Collection<String> permissions, Collection<String> declinedPermissions,
                       AccessTokenSource accessTokenSource, Date expirationTime, Date lastRefreshTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions == null ? new HashSet<String>() : new HashSet<>(permissions);
        this.expires = expirationTime;
    }

    /** The signed-in user of the stand-in graph's data. */
    public static AccessToken getCurrentAccessToken() {
        return StandInGraph.get().currentAccessToken();
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }
}
