/*
 * Base contract for request handlers: handle builds the response for a Context, and the default
 * helpers produce common status responses, some with JSON bodies.
 */
package net.zenbebex.rest;

import java.io.IOException;
import java.util.function.BiFunction;

import net.zenbebex.ResultCode;
import net.zenbebex.auth.AuthScheme;
import net.zenbebex.content.Content;
import net.zenbebex.content.JsonContent;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.json.JsonType;
import net.zenbebex.json.Jsons;
import net.zenbebex.logging.LogBuilder;

public interface Handler {

    /**
     * The default validator accepts any scheme. It sets the credential to a supplier of the
     * scheme's toString() and always returns SUCCESS.
     */
    default <V extends AuthScheme> BiFunction<V, LogBuilder, ResultCode> authValidator() {
        return (v, l) -> {
            v.credential(() -> v.toString());
            return ResultCode.SUCCESS;
        };
    }

    default boolean isRespContentLogged() {
        return true;
    }

    HttpRespMsg handle(Context ctx) throws IOException;

    default HttpRespMsg responseBadRequest() {
        return HttpRespMsg.badRequest().build();
    }

    default HttpRespMsg responseGone() {
        return HttpRespMsg.gone().build();
    }

    default HttpRespMsg responseInternalServerError() {
        return HttpRespMsg.internalServerError().build();
    }

    default HttpRespMsg responseNotImplemented() {
        return HttpRespMsg.notImplemented().build();
    }

    default HttpRespMsg responseOK() {
        // Despite its name, this answers 204 No Content with no body; EntityHandler uses it for
        // successful updates and removals.
        return HttpRespMsg.noContent().build();
    }

    default HttpRespMsg responseTooManyRequests() {
        return HttpRespMsg.tooManyRequests().build();
    }

    default HttpRespMsg responseUnprocessableEntity() {
        return HttpRespMsg.unprocessableEntity().build();
    }

    default HttpRespMsg responseUnprocessableEntity(JsonType content) {
        return HttpRespMsg.unprocessableEntity()
            .content(new JsonContent(content))
            .build();
    }

    default HttpRespMsg responseUnprocessableEntity(ResultCode retCode) {
        return HttpRespMsg.unprocessableEntity()
            .content(fromRetCode(retCode))
            .build();
    }

    /**
     * Wraps the code under the key "code". EntityHandler's responseUnprocessable instead sends the
     * code's name under "errCode".
     */
    default Content fromRetCode(ResultCode retCode) {
        return new JsonContent(Jsons.newObject()
            .set("code", retCode)
        );
    }
}
