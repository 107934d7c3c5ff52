/*
 * Runs the login screen, which offers Facebook and Google sign-in and a way to skip to the main
 * screen. Each successful login signs into Firebase with the provider's credential and,
 * separately, builds a User that is stored through PrefUtil and sent to the users repository. It
 * then resolves an address and leaves through avoidLogin, which opens MainActivity and finishes
 * this screen. The Facebook token tracker and callback manager are shared state: deleteAccessToken
 * must create the tracker before onCreate starts it. When the Facebook token is cleared, the
 * tracker logs out and registers the Facebook callback again.
 */
package com.norrelio;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.data.users.IUsersRepository;
import com.norrelio.data.users.UsersRepository;
import com.norrelio.di.DependencyProvider;
import com.norrelio.users.FavPresenter;
import com.norrelio.users.domain.User;
import com.norrelio.util.DateUtils;
import com.norrelio.util.IntentUtil;
import com.norrelio.util.LocationUtils;
import com.norrelio.util.PrefUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks only for the Google button; Facebook clicks go through the LoginButton
 * widget's registered callback.
 */
public class LoginActivity extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {

    /**
     * Set by the Graph request callback and read in that callback's finally block to build the
     * Facebook User; genderFb is always reset to empty there.
     */
    private String emailFb;
    private String birthdayFb;
    private String genderFb;
    /**
     * Created in fbLoginSetup and replaced on each later call; onActivityResult hands it every
     * result whose request code is not RC_SIGN_IN.
     */
    private CallbackManager callbackManager;
    LoginButton facebookButton;

    /**
     * Cached current Facebook profile; a null value in onCreate is what triggers fbLoginSetup.
     */
    Profile profile;

    private TextView info;
    private ImageView profileImgView;
    /**
     * Built by deleteAccessToken, started in onCreate and after a Facebook login, stopped in
     * onStop.
     */
    AccessTokenTracker accessTokenTracker;

    /**
     * Request code that marks the Google sign-in intent, so onActivityResult can tell its result
     * apart from Facebook's.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInClient mSignInClient;
    private UsersRepository mUsersRepository;
    private SignInButton googleButton;
    private LinearLayout googleSignOutBtn;
    /**
     * Last User built by either login path before it is saved.
     */
    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Facebook SDK before setContentView, so the LoginButton inflated from the
        // layout finds it ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Optional slogan passed by the caller. When present it replaces the layout's slogan, and
        // the terms, policy and later links are hidden.
        String txtSlogan = getIntent().getStringExtra("txtSlogan");
        Log.d("PROFILEMENU", "onCreate: txtSlogan=" + txtSlogan);
        setContentView(R.layout.activity_login);
        TextView slogan = findViewById(R.id.txtSloganLogin);
        TextView txtTerms = findViewById(R.id.txtTerms);
        TextView txtPolicy = findViewById(R.id.txtPolicy);
        TextView txtLoginLater = findViewById(R.id.txtLoginLater);

        //Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        // The three setVisibility calls sit inside the inner braces, so they run only when both
        // the extra and the slogan view are non-null.
        if (txtSlogan != null)
            if (slogan != null) {
                slogan.setText(txtSlogan);
            txtTerms.setVisibility(View.GONE);
            txtPolicy.setVisibility(View.GONE);
            txtLoginLater.setVisibility(View.GONE);
            } else
                Log.d("PROFILEMENU", "onCreate: txtvwSlogan is null");
        // Repository used by saveUserDB to register the signed-in user.
        mUsersRepository = DependencyProvider.provideUsersRepository(NorreLioApplication.getContext());
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mSignInClient = GoogleSignIn.getClient(this, gso);

        new IntentUtil(this);
        facebookButton = findViewById(R.id.login_button);
        googleButton = findViewById(R.id.sign_in_button);
        googleSignOutBtn = findViewById(R.id.sign_out_button);
        // Sign-out ends by calling onBackPressed, so this button also leaves the screen.
        googleSignOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleSignOut();
            }
        });

        // The sign-out button appears only when PrefUtil reports a login and Google also has a
        // last signed-in account. A cached Google account with PrefUtil logged out still shows the
        // sign-in button.
        GoogleSignInAccount account = PrefUtil.get().isLoggedIn() ?
                GoogleSignIn.getLastSignedInAccount(this) :
                null;
        if (account != null) {
            googleSignOutBtn.setVisibility(View.VISIBLE);
            googleButton.setVisibility(View.GONE);
        } else {
            googleSignOutBtn.setVisibility(View.GONE);
            googleButton.setVisibility(View.VISIBLE);
        }

        googleButton.setSize(SignInButton.SIZE_WIDE);
        googleButton.setOnClickListener(this);

        profile = Profile.getCurrentProfile();

        // Only builds the tracker; it must run before startTracking below, or the field is still
        // null there.
        deleteAccessToken();

        // With a cached profile the Facebook callback is not registered here; the token tracker
        // registers it later, once the token is cleared.
        if (profile == null) {
            fbLoginSetup();
        }
        accessTokenTracker.startTracking();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void firebaseSignOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Registers the Facebook login callback with a fresh CallbackManager and asks for profile,
     * email and birthday permissions. It can run again from the token tracker, replacing the
     * previous manager.
     */
    public void fbLoginSetup() {

        callbackManager = CallbackManager.Factory.create();
        facebookButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Captured as finals for the Graph callback: the user id builds the picture URL
                // and social id, and the token is stored in the User.
                final String userId = loginResult.getAccessToken().getUserId();
                final String token = loginResult.getAccessToken().getToken();

                profile = Profile.getCurrentProfile();
                AccessToken accessToken = loginResult.getAccessToken();
                // Firebase sign-in starts alongside the Graph request below; neither waits for the
                // other, and the User is saved whatever Firebase returns.
                handleFacebookAccessToken(accessToken);

                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object, GraphResponse response) {
                                Log.d("LoginActivity", response.toString());
                                // Both names stay empty when the response has no name field.
                                String firstName = "";
                                String lastName = "";
                                try {
                                    if (object.has("name")) {
                                        // Splits on single spaces and keeps the first two words:
                                        // "A B C" gives firstName "A" and lastName "B", with "C"
                                        // dropped. A one-word name gives an empty lastName.
                                        String[] names = object.getString("name").split(" ");
                                        firstName = names[0];
                                        lastName = names.length > 1 ? names[1] : "";
                                    }
                                    emailFb = object.has("email") ? object.getString("email") : "";
                                    String birthdayTemp = object.has("birthday") ? object.getString("birthday") : "";
                                    // Reformats the birthday from the Facebook input pattern to
                                    // the app's output pattern; a missing birthday passes an empty
                                    // string to DateUtils.
                                    birthdayFb = DateUtils.getFormattedBirthdayPet(birthdayTemp, NorreLioApplication.DATE_INPUTFB, NorreLioApplication.DATE_OUTPUT);
                                    genderFb = "";
                                    Log.d("LoginActivity", "onCompleted: email=" + emailFb);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    String img_url = "https://graph.facebook.com/" + userId + "/picture?type=large";
                                    Log.d("LoginActivity", "onSuccess: emailFb=" + emailFb);
                                    user = new User(0,userId, firstName, lastName, emailFb, genderFb, birthdayFb, getString(R.string.platformFacebook), img_url, "0", token, getString(R.string.profile_user),getString(R.string.facebook_app_id));
                                    // The order is: store locally, start the asynchronous
                                    // repository call, set the address, then leave. The
                                    // repository's toasts use the application context, which stays
                                    // valid after this activity finishes.
                                    PrefUtil.get().saveUser(user);
                                    saveUserDB(user);
                                    setAdress();
                                    avoidLogin();
                                }
                            }
                        });
                Bundle bundle = new Bundle();
                // Limits the Graph response to the fields onCompleted reads.
                bundle.putString("fields", "id,name,email, birthday");
                request.setParameters(bundle);
                // Returns at once; onCompleted above runs later with the response.
                request.executeAsync();
                accessTokenTracker.startTracking();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), R.string.login_cancel, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.login_fail, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Signs into Firebase with the Google ID token and no access token. The outcome is only logged
     * or toasted; the User saving in handleSignInResult does not depend on it.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("LOGINHPH", "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            Log.d("LOGINHPH", "signInWithCredential:success");

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("LOGINHPH", "signInWithCredential:failure", task.getException());
                            Toast.makeText(LoginActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Same Firebase exchange as the Google path, using the Facebook access token string as the
     * credential.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("LOGINHPH", "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            Log.d("LOGINHPH", "signInWithCredential:success");

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("LOGINHPH", "signInWithCredential:failure", task.getException());
                            Toast.makeText(LoginActivity.this, R.string.login_fail,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Takes a View so it can be bound as a layout click handler. It shows the terms page in a
     * WebView inside a dialog; the empty OK handler leaves dismissal to the dialog's default
     * behaviour.
     */
    public void alertTerms(View v) {
        WebView wv = new WebView(this);
        wv.loadUrl(getString(R.string.terms_url));
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_terms)
                .setView(wv)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    public void alertPolicy(View v) {
        WebView wv = new WebView(this);
        // The policy URL resource is a format string filled with the app language.
        wv.loadUrl(getString(R.string.policy_url, NorreLioApplication.LANG));
        Log.d("POLICY", "alertPolicy: " + getString(R.string.policy_url, NorreLioApplication.LANG));


        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.title_policy)
                .setView(wv)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.show();

    }

    /**
     * Opens MainActivity with loginLater set to 1. REORDER_TO_FRONT brings an existing instance
     * forward instead of stacking a new one, and finish removes the login screen from the back
     * stack. Both login paths and the skip link end here.
     */
    public void avoidLogin(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("loginLater", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Overload for code paths without a view; the View argument is not used.
     */
    public void avoidLogin() {
        avoidLogin(null);
    }

    private void setAdress() {
        LocationUtils.setAddress();

    }

    /**
     * Back leaves for MainActivity with the loginLater flag rather than simply closing this
     * screen.
     */
    @Override
    public void onBackPressed() {
        avoidLogin();
    }

    /**
     * Sends the user to the repository. On success the response text is parsed as the numeric user
     * id and saved; non-numeric text makes Integer.parseInt throw a NumberFormatException inside
     * the callback.
     */
    public void saveUserDB(User user) {
        Log.d("LoginActivity", "saveUserDB: email=" + user.getEmail());
        Log.d("LoginActivity", "saveUserDB: id=" + user.getIdUserSocial());
        mUsersRepository.addUser(user, new IUsersRepository.OnAuthenticateListener() {
            @Override
            public void onSuccess(String response) {
                Log.d("LoginActivity", "onSuccess: response:" + response);
                PrefUtil.get().saveIdUser(Integer.parseInt(response));
                Toast.makeText(NorreLioApplication.getContext(),R.string.add_user, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(String error) {
                Log.d("LoginActivity", "onError: error=" + error);
                Toast.makeText(NorreLioApplication.getContext(),R.string.error_action, Toast.LENGTH_SHORT).show();
            }

            // Left empty because addUser's outcome is reported only through onSuccess and onError
            // here.
            @Override
            public void onSuccessFav(FavPresenter.FavResponse response) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the Google button is routed here; any other id falls through the switch and does
        // nothing.
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
        }
    }


    /**
     * Connection failures are only logged; no retry or user message follows.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("LoginActivity", "onConnectionFailed:" + connectionResult);

    }

    /**
     * Launches Google's account picker; the result comes back to onActivityResult tagged with
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    // Result returned from launching the Google sign-in intent; anything else goes to Facebook.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {

            // Turns the returned intent into a completed task; a cancelled or failed sign-in shows
            // up as an unsuccessful task, not as an exception here.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On success it starts the Firebase exchange, builds and saves a Google User, swaps the
     * buttons and leaves the screen. On failure it only logs the exception and stays on the
     * screen.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.d("LoginActivity", "handleSignInResult:" + completedTask.isSuccessful());

        if (completedTask.isSuccessful()) {
            GoogleSignInAccount acct = completedTask.getResult();
            Log.d("LoginActivity", "handleSignInResultGoogle: Id=" + acct.getId());
            Log.d("LoginActivity", "handleSignInResultGoogle: Name=" + acct.getGivenName());
            Log.d("LoginActivity", "handleSignInResultGoogle: hasToken=" + (acct.getIdToken() != null));

            firebaseAuthWithGoogle(acct);

            // A missing ID token or photo becomes an empty string, so the User never receives null
            // for these.
            String idToken = acct.getIdToken() == null ? "" : acct.getIdToken();
            String photoUrl = acct.getPhotoUrl() == null ? "" : acct.getPhotoUrl().toString();
            // Gender and birthday are left empty because the Google account does not supply them.
            // The last argument uses the same app id resource as the Facebook path.
            user = new User(0,acct.getId(), acct.getGivenName(), acct.getFamilyName(), acct.getEmail(), "", "", getString(R.string.platformGoogle), photoUrl, "0", idToken, getString(R.string.profile_user),getString(R.string.facebook_app_id));

            PrefUtil.get().saveUser(user);
            saveUserDB(user);
            googleSignOutBtn.setVisibility(View.VISIBLE);
            googleButton.setVisibility(View.GONE);
            setAdress();
            avoidLogin();
        } else {
            Log.d("LoginActivity", "Google handleSignInResultStatus: " + completedTask.getException());
        }
    }

    /**
     * Builds a greeting from the profile name, or a fixed fallback text when the profile is null.
     */
    private String message(Profile profile) {
        StringBuilder stringBuilder = new StringBuilder();
        if (profile != null) {
            stringBuilder.append("Welcome ").append(profile.getName());

        } else {
            stringBuilder.append("No estás logueado.");
        }
        return stringBuilder.toString();
    }
    /**
     * Only builds the tracker; nothing is tracked until startTracking runs. When the token becomes
     * null, it clears the stored login, signs out of Firebase and registers the Facebook callback
     * again. A change to a non-null token is ignored.
     */
    private void deleteAccessToken() {
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                if (newAccessToken == null) {
                    Log.d("LoginActivity", "onCurrentAccessTokenChanged: Borra token");
                    PrefUtil.get().logOut();
                    firebaseSignOut();
                    fbLoginSetup();
                }
            }
        };
    }

    /**
     * The listener runs when Google sign-out completes, whether or not it succeeded. It then
     * clears local login state, swaps the buttons, signs out of Firebase and leaves through
     * onBackPressed.
     */
    private void googleSignOut() {
        mSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        PrefUtil.get().logOut();
                        googleSignOutBtn.setVisibility(View.GONE);
                        googleButton.setVisibility(View.VISIBLE);
                        firebaseSignOut();
                        onBackPressed();
                    }
                });
    }


    private void clearUserArea() {
        info.setText("");
        profileImgView.setImageDrawable(null);
    }

    /**
     * Tracking stops when the screen leaves the foreground; onStart does not restart it, so it
     * resumes only through onCreate or a successful Facebook login.
     */
    @Override
    public void onStop() {
        super.onStop();
        accessTokenTracker.stopTracking();
    }

}
