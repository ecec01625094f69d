package net.zenbebex.entity;

/**
 * The ID document kinds that NationalId.type() can report.
 */
public enum NationalIdType
{
    CCCD, //Citizen Card
    CMND //Vietnamese Identity Card
}
