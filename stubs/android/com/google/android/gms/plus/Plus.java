/*
 * Stand-in for com.google.android.gms.plus.Plus (play-services-plus). Google+ sign-in has been shut
 * down and no registry serves the library, so this keeps only the members the login screens call.
 * It never signs anyone in: no current person, no account name.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    /** Options of the Google+ API; optional, as in the real library. */
    public static final class PlusOptions implements Api.ApiOptions.Optional {
        private PlusOptions() {
        }
    }

    private static final Api.ClientKey<Api.Client> CLIENT_KEY = new Api.ClientKey<Api.Client>();

    private static final Api.AbstractClientBuilder<Api.Client, PlusOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<Api.Client, PlusOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                        PlusOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener listener) {
                    throw new UnsupportedOperationException("Google+ sign-in is no longer available");
                }
            };

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient googleApiClient) {
            return null;
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            return null;
        }

        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
        }
    };

    /** People of Google+: only the signed-in person is asked for. */
    public interface People {
        Person getCurrentPerson(GoogleApiClient googleApiClient);
    }

    /** The Google account used for Google+. */
    public interface Account {
        String getAccountName(GoogleApiClient googleApiClient);

        void clearDefaultAccount(GoogleApiClient googleApiClient);
    }

    private Plus() {
    }
}
