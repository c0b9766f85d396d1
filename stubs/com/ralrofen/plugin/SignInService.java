/*
 * Picks the first listed account that an option allows, trying the options in request order, and
 * answers through the given executor. The cancellation signal and the constructor's context are
 * ignored.
 */
package com.ralrofen.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for Google Play services' sign-in provider, which can't be had here: a
 * CredentialProvider that androidx.credentials finds through a service's meta-data, as it finds
 * any provider. It answers Google ID requests from the accounts that a test or the example gives
 * it, and with a cancel when they set cancel.
 */
public class SignInService implements CredentialProvider {
    /** An account on the device; authorized once it has signed in to this app. */
    public record Account(String id, String displayName, String pictureUri, boolean authorized) {
    }

    public static final List<Account> accounts = new ArrayList<>();
    /** Each option asked for, in order. */
    public static final List<CredentialOption> requests = new ArrayList<>();
    public static boolean cancel;

    public SignInService(Context context) {
    }

    /** Registers the provider with Robolectric's package manager and turns the framework's off. */
    public static void install(Context context) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = SignInService.class.getName();
        service.metaData = new Bundle();
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", service.name);
        shadowOf(context.getPackageManager()).addOrUpdateService(service);
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always reports itself available, whatever the device.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            requests.add(option);
            boolean authorizedOnly = option instanceof GetGoogleIdOption
                    && ((GetGoogleIdOption) option).getFilterByAuthorizedAccounts();
            String clientId = option instanceof GetGoogleIdOption
                    ? ((GetGoogleIdOption) option).getServerClientId()
                    : ((GetSignInWithGoogleOption) option).getServerClientId();
            for (Account account : accounts) {
                if (!cancel && (account.authorized || !authorizedOnly)) {
                    GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                            .setId(account.id)
                            .setIdToken(idToken(account.id, clientId))
                            .setDisplayName(account.displayName)
                            .setProfilePictureUri(account.pictureUri == null ? null : Uri.parse(account.pictureUri))
                            .build();
                    GetCredentialResponse response = new GetCredentialResponse(new CustomCredential(
                            GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, credential.getData()));
                    executor.execute(() -> callback.onResult(response));
                    return;
                }
            }
        }
        // With no match, the error is NoCredentialException; while cancel is set, no account is
        // ever offered and the error is a cancellation.
        GetCredentialException error = cancel ? new GetCredentialCancellationException() : new NoCredentialException();
        executor.execute(() -> callback.onError(error));
    }

    /** An unsigned ID token (JWT) naming the account and the app's server client. */
    private static String idToken(String subject, String audience) {
        // The token is unsigned, unlike a real Google ID token, and its claims hold only the
        // subject and the audience.
        String claims = "{\"sub\":\"" + subject + "\",\"aud\":\"" + audience + "\"}";
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "."
                + Base64.encodeToString(claims.getBytes(), flags) + ".";
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Clearing always succeeds and changes nothing here.
        executor.execute(() -> callback.onResult(null));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        throw new UnsupportedOperationException("The plug-in creates no credential");
    }
}
