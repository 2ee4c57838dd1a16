/*
 * Carries an encrypted profile: its id, group and name, a wrapped AES key, an IV and the
 * ciphertext. The no-arg constructor sets Strings to "" and arrays to zero-length arrays rather
 * than null.
 */
package za.co.melsania.genesissystems.model;

public class EncryptedProfile {
    public String profileId;
    public String GROUP;
    public String NAME;
    public byte[] wrappedAesKey;
    public byte[] iv;
    public byte[] ciphertext;

    public EncryptedProfile() { profileId=""; GROUP=""; NAME=""; wrappedAesKey = new byte[0]; iv = new byte[0]; ciphertext = new byte[0]; }

    /**
     * Note the parameter order: name comes before group. The three arrays are stored by reference,
     * not copied, so later changes to the caller's arrays show up in this object.
     */
    public EncryptedProfile(String id, String name, String group, byte[] k, byte[] i, byte[] c) {
        this.profileId = id;
        this.wrappedAesKey = k;
        this.iv = i;
        this.ciphertext = c;
        this.GROUP = group;
        this.NAME = name;
    }
}
