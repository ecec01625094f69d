/*
 * Defines a key-value cache whose backends implement the abstract operations, while default
 * methods add convenience overloads. Overloads without an expiry pass -1 to the expiring form and
 * leave its meaning to the backend. Each LogBuilder overload logs the key, records the start time,
 * calls the plain form and logs the elapsed time with a result code. Any RuntimeException or Error
 * is caught and logged with resultCode(ex); on failure get, incr, decr and getMap return null, and
 * the status-returning calls return that code.
 */
package net.zenbebex.cache;

import java.util.Map;

import net.zenbebex.ResultCode;
import net.zenbebex.logging.LogBuilder;

public interface Cache {

    String get(String key);

    /**
     * A failed lookup and a missing key can both return null, so callers must read the log to tell
     * them apart.
     */
    default String get(String key, LogBuilder logBuilder) {
        logBuilder.log("key", key);
        long startTime = System.currentTimeMillis();
        try {
            String ret = get(key);
            // Success is logged here even when ret is null.
            logBuilder.log(startTime, ResultCode.SUCCESS).log("data", ret);
            return ret;
        } catch (RuntimeException | Error ex) {
            logBuilder.log(startTime, resultCode(ex), ex);
            return null;
        }
    }

    ResultCode set(String key, String value, int expiredAfterSeconds);

    default ResultCode set(String key, String value) {
        return set(key, value, -1);
    }

    default ResultCode set(String key, String value, int expiredAfterSeconds, LogBuilder logBuilder) {
        logBuilder.log("key", key);
        long startTime = System.currentTimeMillis();
        try {
            ResultCode retCode = set(key, value, expiredAfterSeconds);
            logBuilder.log(startTime, retCode);
            return retCode;
        } catch (RuntimeException | Error ex) {
            ResultCode rc = resultCode(ex);
            logBuilder.log(startTime, rc, ex);
            return rc;
        }
    }

    ResultCode insert(String key, String value, int expiredAfterSeconds);

    default ResultCode insert(String key, String value) {
        return insert(key, value, -1);
    }

    default ResultCode insert(String key, String value, int expiredAfterSeconds, LogBuilder logBuilder) {
        logBuilder.log("key", key);
        long startTime = System.currentTimeMillis();
        try {
            ResultCode rc = insert(key, value, expiredAfterSeconds);
            logBuilder.log(startTime, rc);
            return rc;
        } catch (RuntimeException | Error ex) {
            ResultCode rc = resultCode(ex);
            logBuilder.log(startTime, rc, ex);
            return rc;
        }
    }

    default ResultCode remove(String key, LogBuilder logBuilder) {
        logBuilder.log("key", key);
        long startTime = System.currentTimeMillis();
        try {
            ResultCode retCode = remove(key);
            logBuilder.log(startTime, retCode);
            return retCode;
        } catch (RuntimeException | Error ex) {
            ResultCode rc = resultCode(ex);
            logBuilder.log(startTime, rc, ex);
            return rc;
        }
    }

    ResultCode remove(String key);

    Long incr(String key, int expiredAfterSeconds);

    default Long incr(String key) {
        return incr(key, -1);
    }

    default Long incr(String key, int expiredAfterSeconds, LogBuilder logBuilder) {
        logBuilder.log("key", key);
        long startTime = System.currentTimeMillis();
        try {
            Long ret = incr(key, expiredAfterSeconds);
            // longValue() on a null return throws NullPointerException, which the catch below logs
            // as ERR_CACHE and turns into null.
            logBuilder.log(startTime, ResultCode.SUCCESS).log("data", ret.longValue());
            return ret;
        } catch (RuntimeException | Error ex) {
            logBuilder.log(startTime, resultCode(ex), ex);
            return null;
        }
    }

    default Long incr(String key, LogBuilder logBuilder) {
        return incr(key, -1, logBuilder);
    }

    Long decr(String key, int expiredAfterSeconds);

    default Long decr(String key) {
        return decr(key, -1);
    }

    default Long decr(String key, int expiredAfterSeconds, LogBuilder logBuilder) {
        logBuilder.log("key", key);
        long startTime = System.currentTimeMillis();
        try {
            Long ret = decr(key, expiredAfterSeconds);
            // As with incr, a null from the backend is logged as a failure and null is returned.
            logBuilder.log(startTime, ResultCode.SUCCESS).log("data", ret.longValue());
            return ret;
        } catch (RuntimeException | Error ex) {
            logBuilder.log(startTime, resultCode(ex), ex);
            return null;
        }
    }

    ResultCode expire(String key, int expiredAfterSeconds);

    default ResultCode expire(String key, int expiredAfterSeconds, LogBuilder logBuilder) {
        // The expiry is logged too, unlike in set and insert.
        logBuilder.log("key", key).log("seconds", expiredAfterSeconds);
        long startTime = System.currentTimeMillis();
        try {
            ResultCode rc = expire(key, expiredAfterSeconds);
            logBuilder.log(startTime, rc);
            return rc;
        } catch (RuntimeException | Error ex) {
            ResultCode rc = resultCode(ex);
            logBuilder.log(startTime, rc, ex);
            return rc;
        }
    }

    default Map<String, String> getMap(String key, String... fields) {
        // Backends without map support keep this default; the logging overload then catches the
        // exception and returns null.
        throw new UnsupportedOperationException();
    }

    default Map<String, String> getMap(String key, LogBuilder logBuilder, String... fields) {
        logBuilder.log("key", key);
        long startTime = System.currentTimeMillis();
        try {
            Map<String, String> m = getMap(key, fields);
            // A null map from the backend fails on toString, so it is logged as a failure and null
            // is returned.
            logBuilder.log(startTime, ResultCode.SUCCESS).log("data", m.toString());
            return m;
        } catch (RuntimeException | Error ex) {
            logBuilder.log(startTime, resultCode(ex), ex);
            return null;
        }
    }

    default ResultCode setMap(String key, Map<String, String> map, int expiredAfterSeconds) {
        // With this default, the logging overload returns ERR_CACHE instead of throwing.
        throw new UnsupportedOperationException();
    }

    default ResultCode setMap(String key, Map<String, String> map) {
        return setMap(key, map, -1);
    }

    /**
     * map.toString() runs before the try, so a null map throws NullPointerException out of this
     * method and is not logged. Failures inside the try return resultCode(ex), as expire does.
     */
    default ResultCode setMap(String key, Map<String, String> map, int expiredAfterSeconds, LogBuilder logBuilder) {
        logBuilder.log("key", key).log("map", map.toString());
        long startTime = System.currentTimeMillis();
        try {
            ResultCode rc = setMap(key, map, expiredAfterSeconds);
            logBuilder.log(startTime, rc);
            return rc;
        } catch (RuntimeException | Error ex) {
            logBuilder.log(startTime, resultCode(ex), ex);
            return resultCode(ex);
        }
    }

    void close();

    /**
     * The throwable is ignored here, so every caught failure maps to ERR_CACHE unless a backend
     * overrides this to tell failures apart.
     */
    default ResultCode resultCode(Throwable t) {
        return ResultCode.ERR_CACHE;
    }
}
