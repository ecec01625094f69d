package net.zenbebex.entity;

/**
 * Read-only view of an identity document: its type and value, issue and expiry details, holder
 * data and photo URLs. All dates are plain strings.
 */
public interface NationalId
{
    NationalIdType type();

    String value();

    String issuedDate();

    String placeOfIssue();

    String fullName();

    String permanentAddress();

    String dayOfBirth();

    String expiredDate();

    String frontPhotoURL();

    String backPhotoURL();

}
