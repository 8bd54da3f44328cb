/*
 * Reads build-time resources that set how this app build behaves: its build type, feature flags,
 * app name wording, password hash, platform id and package info. It also serves as the abstract
 * base for each build type. getBuild reads R.integer.build_type and returns the matching subclass.
 * Callers then use initializeBuild and launchApp, which the javadoc orders as initialize first,
 * then launch. Package info is cached in a public static field that all callers share.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.persistence.GuideBundleFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

/*
 * The Build class is created for differentiating whether the current app
 * build is a standalone version, an enterprise version, or just normal
 */
public abstract class Build {
    /**
     * These constants must match the values that R.integer.build_type can hold, as compared in
     * getBuildType's callers.
     */
    public static final int NORMAL = 0;
    public static final int STANDALONE = 1;
    public static final int ENTERPRISE = 2;

    private Context context;
    /**
     * Static cache filled by getPackageInfo on its first successful lookup and shared by every
     * caller.
     */
    public static PackageInfo packageInfo;

    protected Build(Context context){
        this.context = context;
    }

    protected Context getContext(){
        return context;
    }

    /**
     * Initialize the build
     */
    public abstract void initializeBuild();

    /**
     * Launch the app (after initializing the build)
     */
    public abstract void launchApp();

    public static void initializeStandalone(Context context){
        String productIdentifier = context.getString(R.string.standalone_product_identifier);
        GuideBundleFactory.getExistingOrCreateFromAssets(productIdentifier, context);
    }

    public static String getStringModNotSupported(Context context){
        return context.getString(R.string.MOD_NOT_SUPPORTED, getAppNameInSentence(context));
    }

    public static String getStringLinkUnsupported(Context context){
        return context.getString(R.string.MOD_NOT_SUPPORTED, getAppNameInSentence(context));
    }

    public static String getStringUpdateNeeded(Context context){
        return context.getString(R.string.NEED_UPDATE, getAppNameInSentence(context));
    }

    public static String getAppNameInSentence(Context context){
        String appName = getAppName(context);
        // Any app name other than the fixed literal is wrapped in the APP_NAME_PHRASE template;
        // the literal itself is used bare.
        if (!appName.equals("Guidebook")){
            appName = context.getString(R.string.APP_NAME_PHRASE, appName);
        }
        return appName;
    }

    public static String getAppName(Context context){
        return context.getString(R.string.app_name);
    }

    public static boolean isStandalone(Context context){
        return getBuildType(context) == STANDALONE;
    }

    public static boolean isEnterprise(Context context){
        return getBuildType(context) == ENTERPRISE;
    }

    public static boolean isNormal(Context context){
        return getBuildType(context) == NORMAL;
    }

    public static boolean isNativeGooglePlusLogin(Context context){
        return context.getResources().getBoolean(R.bool.google_plus_native_login);
    }

    public static boolean isNativeGooglePlusURL(Context context){
        return context.getResources().getBoolean(R.bool.google_plus_native_url);
    }


    public static boolean isUseGoogleMaps(Context context) {
        return context.getResources().getBoolean(R.bool.google_maps);
    }

    public static boolean isLoginEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.use_login);
    }

    /**
     * Return the hashed password
     */
    private static String getPassword(Context context){
        // Holds a lowercase hex SHA-256 digest, compared in isPasswordCorrect against the hash of
        // the typed text; empty means no password.
        return context.getString(R.string.hashed_password);
    }

    public static boolean hasAgreementSplash(Context context) {
        // An agreement splash exists only when agreement_url is non-empty.
        return !TextUtils.isEmpty(context.getString(R.string.agreement_url));
    }

    public static String getCommitHash(final Context context) {
        return context.getString(R.string.commit_hash);
    }

    /**
     * Get a hex string representation of a byte array
     */
    private static String byteArrayToHexString(final byte [] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            // Each byte becomes two hex digits, and a negative byte is formatted unsigned, so -1
            // gives "ff"; a 32-byte SHA-256 digest yields 64 characters.
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    /**
     * Get hex string representation of the SHA256 hash of a string
     */
    private static String stringToSHA256HexString(final String string) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Hashing the UTF-8 bytes gives the same digest for non-ASCII passwords on any device
        // charset.
        md.update(string.getBytes("UTF-8"));
        byte[] digest = md.digest();
        return byteArrayToHexString(digest);
    }

    /**
     * Return true if the configured hash matches the hash of the given string
     */
    public static boolean isPasswordCorrect(Context context, String password){
        boolean result = false;
        try {
            // Matches only when the stored string equals the lowercase hex digest exactly; if
            // hashing throws, result stays false.
            result = TextUtils.equals(getPassword(context), stringToSHA256HexString(password));
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    /**
     * Return true if the Guidebook build has a password
     */
    public static boolean hasPassword(Context context){
        return !TextUtils.isEmpty(getPassword(context));
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Only the first successful call queries PackageManager; later calls return the cache
            // whatever context is passed. On NameNotFoundException null is returned and the cache
            // stays empty, so the next call tries again.
            if ( packageInfo == null ) {
                packageInfo =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a new build instance for the configured build type.
     */
    public static Build getBuild(final Context context){
        int buildType = getBuildType(context);
        // The assert runs only when assertions are enabled; otherwise an out-of-range type reaches
        // the default branch.
        assert (buildType >= NORMAL && buildType <= ENTERPRISE) : "Invalid build type: " + buildType;

        Build build;
        switch(buildType) {
            case Build.ENTERPRISE:
                build = new EnterpriseBuild(context);
                break;
            case Build.STANDALONE:
                build = new StandaloneBuild(context);
                break;
            case Build.NORMAL:
                build = new NormalBuild(context);
                break;
            default:
                // Any unrecognised build type yields an InvalidBuild.
                build = new InvalidBuild(context);
        }

        return build;
    }

    /**
     * Return the configured build type
     */
    public static int getBuildType(Context context){
        return context.getResources().getInteger(R.integer.build_type);
    }

    /**
     * Return the proper platform ID
     */
    public static String getPlatformId(Context context) {
        // Stays empty if the build type matches none of the three constants.
        String platformId = "";
        if (Build.isEnterprise(context)) {
            int categoryId = context.getResources().getInteger(R.integer.category_id);
            // For example, category id 12 gives "multiguide_12".
            platformId = "multiguide_" + categoryId;
        } else if (Build.isNormal(context)) {
            platformId = "guidebook";
        } else if (Build.isStandalone(context)) {
            // Standalone ids join the prefix to the configured product identifier, giving
            // "standalone_" followed by that identifier.
            platformId = "standalone_" + context.getString(R.string.standalone_product_identifier);
        }
        return platformId;
    }

    public static String getAppId(final Context context) {
        return context.getString(R.string.app_id);
    }

}
