package net.zenbebex.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Single-instance enum that holds a private String-to-String map.
 */
public enum EntityIds
{
    INSTANCE;

    private final Map<String, String> caches = new HashMap<>();
}
