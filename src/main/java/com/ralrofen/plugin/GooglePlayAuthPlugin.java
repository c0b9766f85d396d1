/*
 * Signs the player in with a Google ID token through the AndroidX Credential Manager and reports
 * the outcome to native code, either as an id, token, name and picture URI or as an integer
 * failure code. login starts with an option limited to previously authorized accounts. When no
 * credential is found, handleFailure falls back to any account, then to the Sign in with Google
 * flow, before giving up. Callbacks run on the main executor, and mLoggedIn tracks the last
 * successful login or logout.
 */
package com.ralrofen.plugin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetCustomCredentialOption;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

/**
 * 0          - login ok
 * 1          - wrong credentials
 * 2          - platform service is missing
 * 3          - player haven't logged in to Play Games yet
 * 4          - interrupted
 */
public class GooglePlayAuthPlugin {

	/**
	 * Ordinals are sent to native code as the failure codes listed above, so the declaration order
	 * must stay fixed: OK is 0 and AuthInterrupted is 4.
	 */
	private enum AuthCode {
		OK,
		WrongCredentials,
		PlatformServiceMissing,
		PlatformServiceNotLoggedIn,
		AuthInterrupted,
	};

	private static final String TAG = "GooglePlayAuthPlugin";

	private final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
	private final Context mContext;
	private final CredentialManager mCredentialManager;
	private boolean mLoggedIn;
	/**
	 * Attempts left in the current login; login resets it to 2 and each launch decrements it, so
	 * it can go negative.
	 */
	private int mRetriesLeft;

	public GooglePlayAuthPlugin(Context context)
	{
		mContext = context;
		mLoggedIn = false;
		mCredentialManager = CredentialManager.create(context);
		// The instance is handed to native code as soon as it is built, before any login.
		nativeOnPlatformConnectPluginInitialized(this);
	}

	/**
	 * When useNewFlow is true, this returns the Sign in with Google option, which ignores
	 * isAuthorized. Otherwise it returns a Google ID option with auto-select enabled, filtered to
	 * authorized accounts when isAuthorized is true.
	 */
	private GetCustomCredentialOption buildGoogleIdOption(boolean isAuthorized, boolean useNewFlow) {
		if (useNewFlow) {
			return new GetSignInWithGoogleOption.Builder(SERVER_CLIENT_ID)
					.build();
		} else {
			return new GetGoogleIdOption.Builder()
					.setFilterByAuthorizedAccounts(isAuthorized)
					.setAutoSelectEnabled(true)
					.setServerClientId(SERVER_CLIENT_ID)
					.build();
		}
	}

	/**
	 * Each launch decrements the counter first, and login starts it at 2. So the first
	 * no-credential failure sees 1 and retries with unfiltered accounts, the second sees 0 and
	 * tries Sign in with Google, and the third sees -1 and reports PlatformServiceNotLoggedIn. Any
	 * other error type ends the attempt at once.
	 */
	private void handleFailure(GetCredentialException exception) {
		if ("androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION".equals(exception.getType())) {
			// Host does not have the Google Play Services required to handle the request of Identity Provider is missing
			nativeOnPlatformConnectPluginFailed(AuthCode.PlatformServiceMissing.ordinal());
		} else if ("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL".equals(exception.getType())) {
			// Google account is missing. If a fallback flow is enabled, start the flow!
			if (mRetriesLeft > 0) {
				GetCustomCredentialOption option = buildGoogleIdOption(false, false);
				launchLoginFlow(option);
			} else if (mRetriesLeft == 0) {
				GetCustomCredentialOption option = buildGoogleIdOption(false, true);
				launchLoginFlow(option);
			} else {
				nativeOnPlatformConnectPluginFailed(AuthCode.PlatformServiceNotLoggedIn.ordinal());
			}
		} else {
			nativeOnPlatformConnectPluginFailed(AuthCode.AuthInterrupted.ordinal());
		}
	}

	private void handleSignIn(GetCredentialResponse result) {
		// Handle the successfully returned credential.
		Credential credential = result.getCredential();
		// Anything other than a custom credential of the Google ID token type is reported as
		// WrongCredentials. A missing profile picture is sent as an empty string.
		if (credential instanceof CustomCredential) {
			if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
				GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
				mLoggedIn = true;
				nativeOnPlatformConnectPluginLogin(googleIdTokenCredential.getId(),
												   googleIdTokenCredential.getIdToken(),
												   googleIdTokenCredential.getDisplayName(),
												   googleIdTokenCredential.getProfilePictureUri() != null ? googleIdTokenCredential.getProfilePictureUri().toString() : "");
			} else {
				nativeOnPlatformConnectPluginFailed(AuthCode.WrongCredentials.ordinal());
			}
		} else {
			nativeOnPlatformConnectPluginFailed(AuthCode.WrongCredentials.ordinal());
		}
	}

	private void launchLoginFlow(GetCustomCredentialOption option) {
		GetCredentialRequest request = new GetCredentialRequest.Builder()
				.addCredentialOption(option)
				.build();
		// Decremented before the request so handleFailure sees the count already reduced for this
		// attempt.
		mRetriesLeft--;
		mCredentialManager.getCredentialAsync(
				mContext,
				request,
				null,
				ContextCompat.getMainExecutor(mContext),
				new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
					@Override
					public void onResult(GetCredentialResponse getCredentialResponse) {
						handleSignIn(getCredentialResponse);
					}

					@Override
					public void onError(GetCredentialException e) {
						handleFailure(e);
					}
				}
		);
	}

	public void login() {
		mRetriesLeft = 2;
		GetCustomCredentialOption option = buildGoogleIdOption(true, false);
		launchLoginFlow(option);
	}

	public boolean isLoggedIn() {
		return mLoggedIn;
	}

	/**
	 * Only a successful clear resets mLoggedIn; on error it keeps its current value.
	 */
	public void logout() {
		mCredentialManager.clearCredentialStateAsync(
			new ClearCredentialStateRequest(),
			null,
			ContextCompat.getMainExecutor(mContext),
			new CredentialManagerCallback<Void, ClearCredentialException>() {
				@Override
				public void onResult(Void unused) {
					mLoggedIn = false;
				}

				@Override	
				public void onError(@NonNull ClearCredentialException e) {
					// Ignore errors
				}
			}
		);
	}

	private static native void nativeOnPlatformConnectPluginInitialized(GooglePlayAuthPlugin instance);
	private static native void nativeOnPlatformConnectPluginFailed(int errorCode);
	private static native void nativeOnPlatformConnectPluginLogin(String id, String idToken, String displayName, String profilePictureUri);
}
