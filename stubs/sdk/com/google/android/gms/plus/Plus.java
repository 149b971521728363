/*
 * Stand-in for the Google+ Plus API (stubs/, not the real SDK). On a connected client PeopleApi
 * and AccountApi answer with the local test user (LocalTestUser); clearing the account or
 * revoking access signs that client out (see GoogleApiClient). No network is used.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class People {
        private People() {
        }

        /** The local test user, or null when the client is not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? new Person(LocalTestUser.ID, LocalTestUser.NAME) : null;
        }
    }

    public static final class Account {
        private Account() {
        }

        public String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected");
            }
            return LocalTestUser.ACCOUNT;
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.signOutLocalUser();
        }

        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            client.signOutLocalUser();
            client.disconnect();
            return new PendingResult<Status>(new Status(ConnectionResult.SUCCESS));
        }
    }
}
