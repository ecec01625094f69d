package net.zenbebex.entity;

/**
 * Pairs a NationalId with the URL of a selfie photo.
 */
public interface KycInfo
{
    NationalId nationalId();

    String selfiePhotoURL();
}
