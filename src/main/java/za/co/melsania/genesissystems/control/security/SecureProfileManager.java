/*
 * Protects profile data with hybrid encryption: each profile string is encrypted under a fresh
 * 256-bit AES-GCM key, and that key is wrapped with the public half of an RSA-OAEP key pair held
 * in the Android keystore. enrollProfile produces an EncryptedProfile carrying the wrapped key,
 * the GCM IV and the ciphertext. To read it back, a caller first obtains an unwrap cipher from
 * initBiometricUnwrapCipher and has it authorised. The caller then passes that cipher with the
 * profile to decryptProfile, which unwraps the AES key and decrypts. The master key pair is shared
 * by all profiles under one alias, while the _bck methods and forceReEnroll use a separate
 * per-profile alias instead.
 */
package za.co.melsania.genesissystems.control.security;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.BioProfileDatabase;
import za.co.melsania.genesissystems.control.exceptions.ReEnrollRequiredException;
import za.co.melsania.genesissystems.model.EncryptedProfile;

public final class SecureProfileManager {

    public static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    /**
     * RSA transformation used for unwrapping; it must agree with OAEP_SPEC and with the padding
     * and digests the keystore key permits.
     */
    private static final String RSA_MODE = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private static final String AES_MODE = "AES/GCM/NoPadding";

    /**
     * Gives one master key alias per CURRENT_APPID value, and every method touching the master key
     * reads it by this alias.
     */
    private static final String MASTER_KEY_ALIAS = "KEY_" + GENESIS.CURRENT_APPID;

    /**
     * OAEP with SHA-256 as both the main and the MGF1 digest and an empty label. Wrapping and
     * unwrapping both pass it, so the two sides use identical padding. With a 2048-bit key this
     * padding leaves room for 256 - 2*32 - 2 = 190 bytes, ample for the 32-byte AES key.
     */
    public final OAEPParameterSpec OAEP_SPEC =
            new OAEPParameterSpec(
                    "SHA-256",
                    "MGF1",
                    MGF1ParameterSpec.SHA256,
                    PSource.PSpecified.DEFAULT
            );

    public SecureProfileManager(@NonNull Context context) {
        context.getApplicationContext();
    }

    /**
     * Older path keyed per profile: it creates the profile's own RSA pair if needed, encrypts with
     * a fresh AES-GCM key and encrypts the raw key bytes with that profile's public key.
     * decryptProfile_bck expects the same raw-bytes form.
     */
    public EncryptedProfile enrollProfile_bck(
            @NonNull String profileId,
            @NonNull String name,
            @NonNull String sourceRdLine,
            @NonNull String originalPlaintextProfileData) throws Exception {

        generateRsaKeyIfNeeded(profileId);

        SecretKey aesKey = generateAesKey();

        Cipher aesCipher = Cipher.getInstance(AES_MODE);
        aesCipher.init(Cipher.ENCRYPT_MODE, aesKey);

        byte[] iv = aesCipher.getIV();
        byte[] ciphertext = aesCipher.doFinal(
                originalPlaintextProfileData.getBytes(StandardCharsets.UTF_8)
        );

        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        // The Android keystore must be loaded, with null parameters, before any entry can be read.
        keyStore.load(null);

        // Encrypting needs only the public key, taken from the certificate stored with the pair.
        PublicKey publicKey = keyStore
                .getCertificate(rsaAlias(profileId))
                .getPublicKey();

        Cipher rsaCipher = Cipher.getInstance(RSA_MODE);
        rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);

        byte[] wrappedAesKey = rsaCipher.doFinal(aesKey.getEncoded());
        Log.d("CHECK", "wrapped size = " + wrappedAesKey.length);

        return new EncryptedProfile(
                profileId,
                name,
                sourceRdLine,
                wrappedAesKey,
                iv,
                ciphertext
        );
    }

    // Encrypts the profile data with a fresh AES key wrapped by the master RSA key
    public EncryptedProfile enrollProfile(
            @NonNull String profileId,
            @NonNull String name,
            @NonNull String sourceRdLine,
            @NonNull String originalPlaintextProfileData) throws Exception {

        // Creates the shared master pair on first enrollment; later enrollments reuse it, so every
        // profile is wrapped by the same key.
        if (!masterKeyExists()) {
            generateMasterKey();
        }

        // UTF-8 bytes here match the UTF-8 decoding in decryptProfile, so the string round-trips
        // unchanged.
        byte[] profileBytes = originalPlaintextProfileData.getBytes(StandardCharsets.UTF_8);

        // Generate AES key for payload
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        // The key is made in software, so its bytes can be wrapped, and a new key per call means
        // no two profiles share a payload key.
        keyGen.init(256);
        SecretKey aesKey = keyGen.generateKey();

        Cipher aesCipher = Cipher.getInstance(AES_MODE);
        // Initialising without parameters lets the provider pick a random IV, which is read back
        // next and must be stored with the ciphertext.
        aesCipher.init(Cipher.ENCRYPT_MODE, aesKey);

        byte[] iv = aesCipher.getIV();
        // GCM appends the authentication tag, so a 100-byte profile yields 116 bytes of ciphertext
        // with the default 128-bit tag.
        byte[] ciphertext = aesCipher.doFinal(profileBytes);

        // Wrap the AES key using the master RSA key
        Cipher rsaWrap = Cipher.getInstance("RSA/ECB/OAEPPadding");
        // The matching UNWRAP_MODE cipher from initBiometricUnwrapCipher uses the same OAEP_SPEC.
        // getPublicKey needs the master pair to exist, which the check at the top of this method
        // ensures.
        rsaWrap.init(Cipher.WRAP_MODE, getPublicKey(), OAEP_SPEC);
        // With the 2048-bit master key the wrapped key is always 256 bytes.
        byte[] wrappedAesKey = rsaWrap.wrap(aesKey);

        Log.d("BIO_CHECK_SAVE", "wrapped size = " + wrappedAesKey.length);
        Log.d("BIO_CHECK_SAVE", "iv size = " + iv.length);
        Log.d("BIO_CHECK_SAVE", "ciphertext size = " + ciphertext.length);
        Log.d("BIO_CHECK_SAVE", "Cipher Algorithm = " + rsaWrap.getAlgorithm());
        Log.d("BIO_CHECK_SAVE", "Cipher Block Size= " + rsaWrap.getBlockSize());

        if (rsaWrap.getIV() != null)
        Log.d("BIO_CHECK", "Cipher IV Size = " + rsaWrap.getIV().length);

        Log.d("CHECK", "wrapped size = " + wrappedAesKey.length);

        // The plaintext is not kept, and only the master private key can recover the AES key
        // needed to read it.
        return new EncryptedProfile(profileId, name, sourceRdLine, wrappedAesKey, iv, ciphertext);
    }

    /**
     * Returns a cipher over the master private key; it still needs biometric authorisation
     * before use, as the key requires authentication for every use.
     */
    public Cipher initBiometricUnwrapCipher(@NonNull String profileId)
            throws ReEnrollRequiredException {

        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            keyStore.load(null);

            // A null password is passed because keystore keys carry none; the handle returned can
            // only be used through a Cipher, not exported.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(
                    MASTER_KEY_ALIAS,
                    null
            );

            // getKey returns null when the alias is absent.
            if (privateKey == null) {
                throw new ReEnrollRequiredException(
                        "The security key is missing. Please sign in with your password.",
                        null
                );
            }

            Cipher cipher = Cipher.getInstance(RSA_MODE);
            // Initialisation can fail if the key has been invalidated or its authentication rules
            // cannot be met, and the general catch below turns that into a re-enrollment request.
            cipher.init(Cipher.UNWRAP_MODE, privateKey, OAEP_SPEC);
            return cipher;

        } catch (ReEnrollRequiredException e) {
            // Rethrown as is, so the missing-key message is not replaced by the generic one below.
            throw e;
        } catch (Exception e) {
            throw new ReEnrollRequiredException(
                    "Biometric security could not be started.",
                    e
            );
        }
    }

    /**
     * Counterpart of enrollProfile_bck: it decrypts the raw AES key bytes with the authorised
     * cipher, then opens the payload with AES-GCM. Every failure, including a bad GCM tag, becomes
     * a ReEnrollRequiredException.
     */
    @NonNull
    public String decryptProfile_bck(
            @NonNull Cipher biometricAuthorisedRsaCipher,
            @NonNull EncryptedProfile profile) throws ReEnrollRequiredException {

        try {
            Log.d("CHECK", "wrapped size = " + profile.wrappedAesKey.length);

            byte[] aesKeyBytes = biometricAuthorisedRsaCipher.doFinal(profile.wrappedAesKey);

            // Rebuilds an AES key from the recovered raw bytes; 32 bytes give AES-256.
            SecretKey aesKey = new SecretKeySpec(aesKeyBytes, "AES");

            Cipher aesCipher = Cipher.getInstance(AES_MODE);
            // The IV must be the one stored at encryption and the tag length must match the one
            // used then; any mismatch or altered ciphertext makes doFinal throw.
            aesCipher.init(
                    Cipher.DECRYPT_MODE,
                    aesKey,
                    new GCMParameterSpec(128, profile.iv)
            );

            byte[] plaintext = aesCipher.doFinal(profile.ciphertext);
            return new String(plaintext, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", e.getMessage());
            throw new ReEnrollRequiredException(
                    "Your biometric key is no longer valid. Please enroll again.",
                    e
            );
        }
    }
    /**
     * Reads a profile made by enrollProfile. The cipher must come from initBiometricUnwrapCipher
     * and already be authorised, since the master private key needs authentication for each use.
     * Failures are logged and rethrown unchanged.
     */
    public String decryptProfile(
            @NonNull Cipher biometricAuthorisedRsaCipher,
            @NonNull EncryptedProfile profile) throws Exception {

        try {
            if (!masterKeyExists()) {
                generateMasterKey();
            }

            Log.d("BIO_CHECK", "wrapped size = " + profile.wrappedAesKey.length);
            Log.d("BIO_CHECK", "iv size = " + profile.iv.length);
            Log.d("BIO_CHECK", "ciphertext size = " + profile.ciphertext.length);
            Log.d("BIO_CHECK", "Cipher Algorithm = " + biometricAuthorisedRsaCipher.getAlgorithm());

            // unwrap returns a key object typed as AES directly, rather than the raw bytes used in
            // decryptProfile_bck.
            SecretKey aesKey = (SecretKey)biometricAuthorisedRsaCipher.unwrap(
                    profile.wrappedAesKey,
                    "AES",
                    Cipher.SECRET_KEY
            );

            Cipher aesCipher = Cipher.getInstance(AES_MODE);
            aesCipher.init(
                    Cipher.DECRYPT_MODE,
                    aesKey,
                    new GCMParameterSpec(128, profile.iv)
            );

            // Throws AEADBadTagException if the ciphertext, IV or key do not match.
            byte[] plaintext = aesCipher.doFinal(profile.ciphertext);
            return new String(plaintext, StandardCharsets.UTF_8);

        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", e.getMessage());
            throw e;
        }
    }

    /**
     * Returns at once when the profile's alias already exists, so repeated enrollments keep the
     * same pair.
     */
    private void generateRsaKeyIfNeeded(@NonNull String profileId) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        keyStore.load(null);

        String alias = rsaAlias(profileId);
        if (keyStore.containsAlias(alias)) {
            return;
        }

        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA,
                ANDROID_KEYSTORE
        );

        // With a validity of -1, each private-key operation needs fresh user authentication. The
        // pair is also invalidated when a new biometric is enrolled, after which keys wrapped
        // under it cannot be unwrapped.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
        )
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setUserAuthenticationRequired(true)
                .setUserAuthenticationValidityDurationSeconds(-1)
                .setInvalidatedByBiometricEnrollment(true)
                .build();

        keyPairGenerator.initialize(spec);
        keyPairGenerator.generateKeyPair();
    }

    private SecretKey generateAesKey() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
        keyGenerator.init(256);
        return keyGenerator.generateKey();
    }

    private String rsaAlias(@NonNull String profileId) {
        // For profile id "abc" this yields alias "bio_rsa_abc", with the id used verbatim.
        return "bio_rsa_" + profileId;
    }

    /**
     * Deletes the stored profile first, then the per-profile key entry; if the keystore step
     * throws, the profile is already gone. The master key is left in place.
     */
    public void forceReEnroll(
            @NonNull String profileId,
            @NonNull BioProfileDatabase repository
    ) throws Exception {

        repository.deleteProfile(profileId);

        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        keyStore.load(null);
        keyStore.deleteEntry(rsaAlias(profileId));
    }

    // Creates the master RSA key pair in the Android keystore
    public void generateMasterKey() throws Exception {
        KeyPairGenerator kpg =
                KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA,
                        ANDROID_KEYSTORE
                );

        // 2048-bit pair permitting OAEP with SHA-256 or SHA-512, with authentication required for
        // every private-key use. Callers check masterKeyExists first, so an existing pair is not
        // regenerated.
        kpg.initialize(new KeyGenParameterSpec.Builder(
                MASTER_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
        )
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setUserAuthenticationRequired(true)
                .setUserAuthenticationValidityDurationSeconds(-1)
                .setKeySize(2048)
                .build());

        kpg.generateKeyPair();
    }

    /**
     * Any keystore error is reported as false, so callers treat it as a missing key and generate
     * one.
     */
    public boolean masterKeyExists() {
        try {
            KeyStore ks = KeyStore.getInstance(ANDROID_KEYSTORE);
            ks.load(null);
            return ks.containsAlias(MASTER_KEY_ALIAS);
        } catch (Exception e) {
            return false;
        }
    }

    public PublicKey getPublicKey() throws Exception {
        KeyStore ks = KeyStore.getInstance(ANDROID_KEYSTORE);
        ks.load(null);
        // getCertificate returns null for an absent alias, so this throws NullPointerException
        // unless the master pair exists.
        return ks.getCertificate(MASTER_KEY_ALIAS).getPublicKey();
    }

    public PrivateKey getPrivateKey() throws Exception {
        KeyStore ks = KeyStore.getInstance(ANDROID_KEYSTORE);
        ks.load(null);
        // Returns null when the alias is absent, which callers must check, as
        // initBiometricUnwrapCipher does.
        return (PrivateKey) ks.getKey(MASTER_KEY_ALIAS, null);
    }
}
