/*
 * Fluent builder that collects named log entries and renders them as one string through build;
 * newInstance returns a JsonLogBuilder. Default methods reduce convenience calls to the abstract
 * log overloads. The error helpers write under the name error, request logging writes method, url
 * and an optional reqContent, and timed results funnel into log(startTime, retCode, errDesc).
 * Sections and steps are fresh builders attached under a name.
 */
package net.zenbebex.logging;

import net.zenbebex.ResultCode;
import net.zenbebex.content.Content;
import net.zenbebex.http.HttpMethod;
import net.zenbebex.http.HttpReqMsg;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.json.JsonType;
import net.zenbebex.util.JsonLogBuilder;
import net.zenbebex.util.Strings;

public interface LogBuilder {

    static LogBuilder newInstance() { return new JsonLogBuilder();}

    LogBuilder log(String name, String value);
    default LogBuilder error(final String value) { return this.log("error", value);}
    /**
     * The error-style helpers all log under the fixed name error, so several of them on one
     * builder share that name.
     */
    default LogBuilder nullOrBlank(final String name) { return this.error(name + " nullOrBlank");}
    default LogBuilder nullValue(final String name) { return this.error(name + " null");}
    default LogBuilder logException(final String value) { return this.log("ex", value);}
    default LogBuilder invalid(final String value) { return this.error("Invalid " + value);}
    LogBuilder log(String name, int value);
    LogBuilder log(String name, long value);
    LogBuilder log(String name, boolean value);
    LogBuilder log(Throwable throwable);

    default LogBuilder log(final HttpReqMsg httpReqMsg) {
        final HttpMethod httpMethod = httpReqMsg.method();

        // Method and url are logged first. The request content is then logged as structured JSON
        // when it is JSON, as text otherwise, and is left out when null.
        this.log("method", httpMethod.name()).log("url", httpReqMsg.url());

        if (null != httpReqMsg.content()) {
            final Content content = httpReqMsg.content();

            if (content.isJsonType())
                return this.log("reqContent", content.asJsonType());
            else
                return this.log("reqContent", content.asString());
        }
        return this;
    }

    LogBuilder log(String name, Enum<?> value);
    default LogBuilder log(final long startTime, final ResultCode retCode) {
        // The timed-result overloads all end in the abstract String variant. The no-detail case
        // and a null Number both pass Strings.NULL as the description, and a non-null Number
        // passes its toString form.
        return this.log(startTime, retCode, Strings.NULL);
    }
    default LogBuilder log(final long startTime, final ResultCode retCode,
                           final Throwable throwable) {
        return this.log(startTime, retCode, Strings.toString(throwable));
    }
    LogBuilder log(long startTime, ResultCode retCode, String errDesc);
    default LogBuilder log(final long startTime, final ResultCode retCode,
                           final Number number) {
        if (null == number) return this.log(startTime, retCode, Strings.NULL);

        return this.log(startTime, retCode, number.toString());
    }
    LogBuilder log(long startTime, HttpRespMsg respMsg);
    LogBuilder log(long startTime, Throwable throwable);
    LogBuilder log(String name, JsonType value);
    LogBuilder log(String name, LogBuilder section);
    default LogBuilder newSection(final String name) {
        // Returns the new child rather than this, so calls chained after newSection write into the
        // section, not into the parent.
        final LogBuilder section = LogBuilder.newInstance();
        this.log(name, section);
        return section;
    }

    default LogBuilder logStep(final String stepName, final long startTime,
                               final ResultCode retCode) {
        // Each step gets a fresh builder that holds only its timing and result code, stored under
        // stepName. The return value is whatever log(name, section) returns.
        return this.log(stepName, LogBuilder.newInstance().log(startTime, retCode));
    }

    default LogBuilder logStep(final String stepName, final long startTime,
                               final ResultCode retCode, final String errDesc) {
        return this.log(stepName, LogBuilder.newInstance().log(startTime, retCode, errDesc));
    }

    default LogBuilder logStep(final String stepName, final long startTime,
                               final ResultCode retCode, final Throwable throwable) {
        return this.log(stepName, LogBuilder.newInstance().log(startTime, retCode, throwable));
    }

    /**
     * Renders everything logged so far into a single string.
     */
    String build();

}
