/*
 * Serves REST requests for one kind of entity by routing on the HTTP method and on whether the URI
 * carries a resource id and a property name. Each route builds a fresh entity from collection(),
 * fills it from the request body, the query parameters or the URI, and passes it to the matching
 * Entities operation together with a LogBuilder registered through ctx.logStep. The returned
 * ResultCode is then mapped to an HTTP response. Request JSON is copied into the entity field by
 * field using the schema from JavaClasses, and fillEntity recurses into fields that are themselves
 * entities.
 */
package net.zenbebex.rest;

import static net.zenbebex.ResultCode.ERR_INVALID;
import static net.zenbebex.ResultCode.ERR_NOT_FOUND;
import static net.zenbebex.ResultCode.SUCCESS;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.zenbebex.ResultCode;
import net.zenbebex.content.Content;
import net.zenbebex.content.JsonContent;
import net.zenbebex.entity.Entities;
import net.zenbebex.entity.Entity;
import net.zenbebex.entity.Schema;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.json.JsonObject;
import net.zenbebex.json.JsonType;
import net.zenbebex.json.Jsons;
import net.zenbebex.logging.LogBuilder;
import net.zenbebex.reflection.FieldInfo;
import net.zenbebex.reflection.JavaClasses;
import net.zenbebex.util.Strings;

public interface EntityHandler<T extends Entity> extends Handler {
    /**
     * Key under which each route records its operation name through ctx.log.
     */
    String OPERATION = "operation";

    /**
     * The only abstract method; it supplies new entities and carries out every get, insert, update
     * and remove, so each route depends on it.
     */
    Entities<T> collection();

    @Override
    default HttpRespMsg handle(Context ctx) throws IOException {
        UriPattern uriPattern = ctx.uriPattern();

        switch (ctx.method()) {
            case POST: {
                if (null == uriPattern.resourceId()) {
                    ctx.log(OPERATION, "insert");
                    return insert(ctx);
                } else
                    return update(ctx);
            }

            case GET: {
                ctx.log(OPERATION, "get");
                if (null != uriPattern.resourceId())
                    return getEntity(ctx);
                break;
            }
            case DELETE: {
                ctx.log(OPERATION, "remove");
                if (null == uriPattern.resourceId()) {
                    return responseBadRequest(ResultCode.ERR_NOT_FOUND);
                } else
                    return remove(ctx);
            }
        }

        // For example, a GET on resource type "users" without an id fails with the message "GET
        // users unsupported".
        throw new UnsupportedOperationException(ctx.method().name()
            + ' ' + uriPattern.resourceType() + " unsupported");
    }

    /**
     * Serializes through the entity's own toJsonType, so every entity in a response goes through
     * this single conversion.
     */
    default Content toContent(Entity t) {
        return new JsonContent(t.toJsonType());
    }

    //region responses
    default HttpRespMsg responseSuccess(Content content) {
        return HttpRespMsg.ok()
            .content(content)
            .build();
    }

    /**
     * Answers 200 with the entity object that was passed to insertEntity, serialized after the
     * insert has returned.
     */
    default HttpRespMsg responseCreated(T entity) {
        return HttpRespMsg.ok()
            .content(toContent(entity))
            .build();
    }

    /**
     * Only retCode decides the result: SUCCESS gives the empty responseOK from Handler, and any
     * other code gives a 422 naming it. The entity and the log are not read here.
     */
    default HttpRespMsg responseUpdated(ResultCode retCode, T entity, LogBuilder logBuilder) throws IOException {
        if (SUCCESS != retCode)
            return responseUnprocessable(retCode);
        return responseOK();
    }

    default HttpRespMsg responseConflict(Content content) {
        return HttpRespMsg.conflict()
            .content(content)
            .build();
    }

    default HttpRespMsg responseNotFound() {
        return HttpRespMsg.notFound()
            .build();
    }

    default HttpRespMsg responseUnauthorized(Content content) {
        return HttpRespMsg.unauthorized()
            .content(content)
            .build();
    }

    /**
     * The body is a JSON object of the form {"errCode": errCode}.
     */
    default HttpRespMsg responseUnprocessable(String errCode) {
        return HttpRespMsg.unprocessableEntity()
            .content(Jsons.newObject().set("errCode", errCode))
            .build();
    }

    /**
     * Sends the enum constant's name, so ERR_INVALID becomes {"errCode":"ERR_INVALID"}.
     */
    default HttpRespMsg responseUnprocessable(ResultCode retCode) {
        return responseUnprocessable(retCode.name());
    }

    default HttpRespMsg responseBadRequest(String errCode) {
        return HttpRespMsg.badRequest()
            .content(Jsons.newObject().set("errCode", errCode))
            .build();
    }

    default HttpRespMsg responseBadRequest(ResultCode retCode) {
        return responseBadRequest(retCode.name());
    }
    //endregion

    //region get method
    default HttpRespMsg getEntity(Context ctx) throws IOException {
        UriPattern uriPattern = ctx.uriPattern();

        // A probe entity holding only the id; the response serializes this same object after
        // collection().getEntity, so the lookup is expected to fill it in place.
        T entity = collection().newEntity();
        entity.setProperty(entity.idFieldName(), uriPattern.resourceId());

        Set<String> selector;
        String select = ctx.requestParam("select");
        // With no "select" parameter the selector starts empty, and collection().getEntity decides
        // what an empty selector means.
        if (Strings.isNullOrBlank(select))
            selector = new HashSet<>();
        else {
            // For example, "name, age,,x" splits into "name", " age", "" and "x". Trimming and the
            // blank check keep {name, age, x}. The extra slot in the capacity leaves room for the
            // URI property added below.
            String[] selectFields = select.split(",");
            selector = new HashSet<>(selectFields.length + 1);

            for (String selectField : selectFields) {
                selectField = selectField.trim();
                if (!Strings.isNullOrBlank(selectField))
                    selector.add(selectField);
            }
        }

        String propName = uriPattern.propertyName();
        // A property in the URI is always added to the selector, so with select=name and property
        // email the selector becomes {name, email}.
        if (!Strings.isNullOrBlank(propName))
            selector.add(propName);

        LogBuilder getEntityLog = LogBuilder.newInstance();
        // The builder is registered under its step name before it is handed to the collection,
        // which writes into it.
        ctx.logStep("getEntity", getEntityLog);
        ResultCode retCode = collection().getEntity(entity, selector, getEntityLog);


        // SUCCESS returns 200 with the filled entity, ERR_NOT_FOUND returns 404, and every other
        // code returns 422 with its name.
        switch (retCode) {
            case SUCCESS:
                return responseSuccess(toContent(entity));
            case ERR_NOT_FOUND:
                return responseNotFound();
            default:
                return responseUnprocessable(retCode);
        }
    }
    //endregion

    //region delete method
    default HttpRespMsg remove(Context ctx) throws IOException {
        UriPattern uriPattern = ctx.uriPattern();
        // Without a property the whole entity is removed, with the remove details taken from the
        // request parameters. With a property, only that property is cleared on an entity that
        // carries nothing but the id.
        if (null == uriPattern.propertyName())
            return removeEntity(ctx);


        T t = collection().newEntity();
        t.id(uriPattern.resourceId());

        LogBuilder processRemoveLog = LogBuilder.newInstance();
        ctx.logStep("processRemove", processRemoveLog);
        return removeProperty(t, uriPattern.propertyName(), processRemoveLog);
    }

    default HttpRespMsg removeEntity(Context ctx) {
        // Unlike the property path, whole-entity removal takes its fields from the query
        // parameters, not from the request body.
        T entity = parseRemoveData(ctx);

        LogBuilder removeEntityLog = LogBuilder.newInstance();
        ctx.logStep("removeEntity", removeEntityLog);
        ResultCode retCode = collection().removeEntity(entity, removeEntityLog);

        if (SUCCESS != retCode)
            return responseUnprocessable(retCode);
        return responseOK();
    }

    default T parseRemoveData(Context ctx) {
        LogBuilder parseRequestParamsLog = LogBuilder.newInstance();
        ctx.logStep("parseRequestParams", parseRequestParamsLog);
        T entity = parseRequestParams(ctx, parseRequestParamsLog);

        // The id from the URI is set after the parameters are copied, so it overrides any id sent
        // as a parameter.
        entity.id(ctx.uriPattern().resourceId());

        // removedBy falls back to the caller's user name only when the request supplied none and a
        // credential exists; otherwise it stays unset.
        if (!entity.hasRemovedBy() && null != ctx.credential())
            entity.removedBy(ctx.credential().userName());

        // removedAt defaults to the current time in epoch milliseconds when the request did not
        // supply it.
        if (!entity.hasRemovedAt())
            entity.removedAt(System.currentTimeMillis());
        return entity;
    }

    default T parseRequestParams(Context ctx, LogBuilder logBuilder) {
        long startTime = System.currentTimeMillis();
        T entity = collection().newEntity();
        Schema fieldMappers = JavaClasses.INSTANCE.getFieldMappers(entity.getClass());
        // With no schema the entity is returned empty and the step is logged as ERR_NOT_FOUND, so
        // removal goes ahead with only the id and the defaults set in parseRemoveData.
        if (null == fieldMappers || fieldMappers.isEmpty()) {
            logBuilder.log(startTime, ERR_NOT_FOUND, "fieldMappers nullOrEmpty");
            return entity;
        }
        // n is the schema key used both to look up the parameter and to set the property. Every
        // field is logged, including those with no parameter, but only non-null values are set,
        // and they are always passed as raw strings.
        fieldMappers.forEach((n, f) -> {
            String v = ctx.param(n);
            logBuilder.log(f.fieldName(), v);
            if (null != v)
                entity.setProperty(n, v);
        });
        logBuilder.log(startTime, SUCCESS);

        return entity;
    }

    default HttpRespMsg removeProperty(T entity, String propertyName, LogBuilder logBuilder) {
        // Same mapping as removeEntity: SUCCESS gives an empty response, and anything else gives a
        // 422 with the code's name.
        ResultCode retCode = collection().removeProperty(entity, propertyName, logBuilder);
        if (SUCCESS != retCode)
            return responseUnprocessable(retCode);
        return responseOK();
    }
    //endregion

    //region post method
    default HttpRespMsg update(Context ctx) throws IOException {
        UriPattern uriPattern = ctx.uriPattern();
        // A URI with a property name updates only that property, using a body that holds just its
        // value; otherwise the body must describe the whole entity.
        if (null == uriPattern.propertyName()) {
            ctx.log(OPERATION, "updateEntity");
            return updateEntity(ctx);
        }

        ctx.log(OPERATION, "updateProperty");
        return updateProperty(ctx);
    }

    default HttpRespMsg updateEntity(Context ctx) throws IOException {
        LogBuilder parseRequestContentLog = LogBuilder.newInstance();
        ctx.logStep("parseReqContent", parseRequestContentLog);
        T entity = parseRequestContent(null, ctx.requestContent(), parseRequestContentLog);
        // A null result covers both a missing body and a body that failed validation, and both
        // give 400 with ERR_INVALID.
        if (null == entity)
            return responseBadRequest(ERR_INVALID);

        // The URI id is set after parsing, so it replaces any id sent in the body.
        entity.id(ctx.uriPattern().resourceId());

        LogBuilder processUpdateLog = LogBuilder.newInstance();
        ctx.logStep("processUpdate", processUpdateLog);

        return this.updateEntity(entity, processUpdateLog);
    }

    default HttpRespMsg updateEntity(T entity, LogBuilder logBuilder) throws IOException {
        return responseUpdated(collection().updateEntity(entity, logBuilder), entity, logBuilder);
    }

    default HttpRespMsg updateProperty(Context ctx) throws IOException {
        LogBuilder parseRequestContentLog = LogBuilder.newInstance();
        ctx.logStep("parseReqContent", parseRequestContentLog);
        String propName = ctx.uriPattern().propertyName();
        T entity = parseRequestContent(propName, ctx.requestContent(), parseRequestContentLog);
        if (null == entity)
            return responseBadRequest(ERR_INVALID);

        entity.id(ctx.uriPattern().resourceId());

        LogBuilder updateEntityLog = LogBuilder.newInstance();
        ctx.logStep("processUpdate", updateEntityLog);

        return updateProperty(entity, propName, updateEntityLog);
    }

    default HttpRespMsg updateProperty(T entity, String propName, LogBuilder logBuilder) throws IOException {
        return responseUpdated(collection().updateProperty(entity, propName, logBuilder), entity, logBuilder);
    }
    //endregion

    //region insert method
    default HttpRespMsg insert(Context ctx) throws IOException {
        // Unlike update, insert takes no id from the URI, so the entity keeps whatever id the body
        // gave it.
        LogBuilder parseRequestContentLog = LogBuilder.newInstance();
        ctx.logStep("parseReqContent", parseRequestContentLog);
        T entity = parseRequestContent(null, ctx.requestContent(), parseRequestContentLog);
        if (null == entity)
            return responseBadRequest(ERR_INVALID);

        LogBuilder processInsertLog = LogBuilder.newInstance();
        ctx.logStep("processInsert", processInsertLog);

        return insertEntity(entity, processInsertLog);
    }

    default HttpRespMsg insertEntity(T entity, LogBuilder logBuilder) throws IOException {
        ResultCode retCode = collection().insertEntity(entity, logBuilder);
        // Any non-SUCCESS code gives a 422 with its name; success returns the entity through
        // responseCreated.
        if (SUCCESS != retCode)
            return responseUnprocessable(retCode);
        return responseCreated(entity);
    }

    default T parseRequestContent(String propName, Content requestContent, LogBuilder logBuilder) {
        long startTime = System.currentTimeMillis();

        // A missing body returns null, which callers turn into a 400.
        if (null == requestContent) {
            logBuilder.log(startTime, ERR_NOT_FOUND, "reqContent null");
            return null;
        }

        logBuilder.log("type", requestContent.type().asHttpHeaderValue());
        T entity = collection().newEntity();

        // Only a content type named exactly "application/json" is accepted. Any other type throws
        // instead of returning null, so the caller gets no 400 response and handle does not catch
        // the exception. The type is logged and the entity created before this check.
        if (!"application/json".equals(requestContent.type().name()))
            throw new UnsupportedOperationException("Unsupport content type");

        JsonType jt = requestContent.asJsonType();

        // Controlled by isReqContentLogged; when that returns false, only the fact that a body was
        // present is logged.
        if (isReqContentLogged())
            logBuilder.log("reqContent", jt);
        else
            logBuilder.log("reqContent", "not null");

        // A failed fill discards the partly filled entity by returning null.
        if (!fillJsonData(propName, entity, jt, logBuilder))
            return null;

        logBuilder.log(startTime, SUCCESS);

        return entity;
    }

    default boolean isReqContentLogged() {
        // Override this to return false to keep request bodies out of the log.
        return true;
    }

    default boolean fillJsonData(String propName, T entity, JsonType jt, LogBuilder logBuilder) {
        // A null propName means the whole JSON object maps onto the entity.
        if (propName == null)
            return this.fillEntity(entity, jt, logBuilder);

        Schema schema = JavaClasses.INSTANCE.getFieldMappers(entity.getClass());
        if (null == schema || schema.isEmpty()) {
            logBuilder.log("schema", "nullOrEmpty");
            return false;
        }
        // The property is looked up by schema key. An unknown property returns false, which leads
        // to a 400.
        FieldInfo fi = schema.get(propName);
        if (null == fi)
            return false;

        return this.fillEntityProperty(entity, fi, jt, logBuilder);
    }

    default boolean fillEntityProperty(T entity, FieldInfo fi, JsonType jt, LogBuilder logBuilder) {
        String fn = fi.fieldName();

        // The type checks run in a fixed order: string, integer, long, boolean, double, then
        // entity. The first match reads jt with the matching conversion, validates it, and sets it
        // under fi.fieldName().
        if (fi.isString()) {
            String str = jt.asString();
            if (SUCCESS != fi.validate(str)) {
                logBuilder.log(fn, "Invalid");
                return false;
            }
            entity.setProperty(fn, str);
            return true;
        }

        if (fi.isInteger()) {
            Integer i = jt.asInteger();
            if (SUCCESS != fi.validate(i)) {
                logBuilder.log(fn, "Invalid");
                return false;
            }
            entity.setProperty(fn, i);
            return true;
        }

        if (fi.isLong()) {
            Long l = jt.asLong();
            if (SUCCESS != fi.validate(l)) {
                logBuilder.log(fn, "Invalid");
                return false;
            }
            entity.setProperty(fn, l);
            return true;
        }

        if (fi.isBoolean()) {
            Boolean b = jt.asBoolean();
            if (SUCCESS != fi.validate(b)) {
                logBuilder.log(fn, "Invalid");
                return false;
            }
            entity.setProperty(fn, b);
            return true;
        }

        if (fi.isDouble()) {
            Double d = jt.asDouble();
            if (SUCCESS != fi.validate(d)) {
                logBuilder.log(fn, "Invalid");
                return false;
            }
            entity.setProperty(fn, d);
            return true;
        }

        if (fi.isEntity()) {
            // A null object is accepted if validate allows it, and then the property is left unset
            // while the fill still succeeds.
            JsonObject jo = jt.asObject();
            if (SUCCESS != fi.validate(jo)) {
                logBuilder.invalid(fn);
                return false;
            }
            if (null == jo)
                return true;

            // The child comes from fi.newInstance() and is filled recursively, logging into a
            // section named after the field. It is attached only if the whole child passed
            // validation.
            Entity childEntity = (Entity) fi.newInstance();
            if (!fillEntity(childEntity, jo, logBuilder.newSection(fn)))
                return false;

            entity.setProperty(fn, childEntity);
            return true;
        }

        // A field whose type is none of the six supported kinds is a hard failure, not a
        // validation error.
        throw new UnsupportedOperationException();
    }

    default boolean fillEntity(Entity entity, JsonType jt, LogBuilder logBuilder) {
        // The whole-entity fill requires a JSON object; arrays and scalar values throw.
        if (!jt.isObject())
            throw new UnsupportedOperationException();

        JsonObject src = jt.asObject();

        Schema schema = JavaClasses.INSTANCE.getFieldMappers(entity.getClass());
        if (null == schema || schema.isEmpty()) {
            logBuilder.error("schema nullOrEmpty");
            return false;
        }

        Collection<FieldInfo> fieldInfos = schema.values();

        try {
            // Each schema field is read from the JSON by its fieldName and passed to validate,
            // even when the key is absent, so validate decides whether a missing value is allowed.
            // The first invalid field stops the loop and leaves the entity partly filled.
            for (FieldInfo fi : fieldInfos) {
                String fn = fi.fieldName();

                if (fi.isString()) {
                    String str = src.getString(fn);
                    if (SUCCESS != fi.validate(str)) {
                        logBuilder.invalid(fn);
                        return false;
                    }
                    entity.setProperty(fn, str);
                    continue;
                }

                if (fi.isInteger()) {
                    Integer i = src.getInteger(fn);
                    if (SUCCESS != fi.validate(i)) {
                        logBuilder.invalid(fn);
                        return false;
                    }
                    entity.setProperty(fn, i);
                    continue;
                }

                if (fi.isLong()) {
                    Long l = src.getLong(fn);
                    if (SUCCESS != fi.validate(l)) {
                        logBuilder.invalid(fn);
                        return false;
                    }
                    entity.setProperty(fn, l);
                    continue;
                }

                if (fi.isBoolean()) {
                    Boolean b = src.getBoolean(fn);
                    if (SUCCESS != fi.validate(b)) {
                        logBuilder.invalid(fn);
                        return false;
                    }
                    entity.setProperty(fn, b);
                    continue;
                }

                if (fi.isDouble()) {
                    Double d = src.getDouble(fn);
                    if (SUCCESS != fi.validate(d)) {
                        logBuilder.invalid(fn);
                        return false;
                    }
                    entity.setProperty(fn, d);
                    continue;
                }

                if (fi.isEntity()) {
                    JsonObject jo = src.getObject(fn);
                    if (SUCCESS != fi.validate(jo)) {
                        logBuilder.invalid(fn);
                        return false;
                    }
                    if (null == jo)
                        continue;

                    // Nested entities are filled recursively with their own schema. If the child
                    // fails, the parent fails at once and the child is never attached.
                    Entity childEntity = (Entity) fi.newInstance();
                    if (!fillEntity(childEntity, jo, logBuilder.newSection(fn)))
                        return false;

                    entity.setProperty(fn, childEntity);
                    continue;
                }

                throw new UnsupportedOperationException();
            }
        } catch (ClassCastException ex) {
            logBuilder.logException(ex.getMessage());
            return false;
        }

        // Reached only when every schema field either validated or was a null nested object.
        return true;
    }
    //endregion
}
