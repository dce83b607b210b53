/*
 * Turns OSS SDK result objects into fastjson JSON so callers get plain keyed maps and arrays.
 * Three package-private converters handle a head-object result, a list-objects result and a
 * multi-delete result. Each builds its JSON from private helpers that copy metadata fields or
 * lists of strings. A null input at any level gives an empty JSONObject or JSONArray rather than
 * an exception. The class keeps no state besides its shared instance.
 */
package com.dorbefen.aliyunoss;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;

import java.util.List;

public class MZOssDataModel {

    public static MZOssDataModel instance;

    /**
     * The instance is created on the first call and the same object is returned afterwards; the
     * field is public, so code can also replace it directly.
     */
    public static MZOssDataModel getInstance(){
        if (instance == null) {
            instance = new MZOssDataModel();
        }
        return instance;
    }

    /**
     * Null metadata gives an empty object, so a head result still carries a metaData key holding
     * {}.
     */
    private JSONObject jsObjectMetadata(ObjectMetadata objectMetadata){
        JSONObject object = new JSONObject();
        if(objectMetadata == null){
            return object;
        }
        object.put("etag",objectMetadata.getETag());
        object.put("contentEncoding",objectMetadata.getContentEncoding());
        object.put("cacheControl",objectMetadata.getCacheControl());
        object.put("rawExpiresValue",objectMetadata.getRawExpiresValue());
        object.put("contentDisposition",objectMetadata.getContentDisposition());
        object.put("contentLength",objectMetadata.getContentLength());
        object.put("contentMD5",objectMetadata.getContentMD5());
        object.put("contentType",objectMetadata.getContentType());
        // The Date is stored as epoch milliseconds via getTime, so the JSON holds a number rather
        // than a formatted date.
        object.put("lastModified",objectMetadata.getLastModified().getTime());
        object.put("objectType",objectMetadata.getObjectType());
        object.put("rawExpiresValue",objectMetadata.getRawExpiresValue());
        return object;
    }

    /**
     * Only the metadata is copied, nested under "metaData"; a null result gives {} with no key at
     * all.
     */
    JSONObject jsHeadObjectResult(HeadObjectResult headObjectResult){
            JSONObject object = new JSONObject();
            if(headObjectResult == null){
                return object;
            }
            object.put("metaData",jsObjectMetadata(headObjectResult.getMetadata()));
            return object;
    }

    /**
     * Prefixes are copied in list order; null and empty lists both give [].
     */
    private JSONArray jsCommonPrefixList(List<String> ossCommonPrefixes){
        JSONArray array = new JSONArray();
        if(ossCommonPrefixes == null || ossCommonPrefixes.size() == 0){
            return array;
        }
        for(String key: ossCommonPrefixes){
            array.add(key);
        }
        return array;
    }

    /**
     * Only each summary's key is kept, so "contents" is a flat array of key strings in listing
     * order.
     */
    private JSONArray jsContentList(List<OSSObjectSummary> ossObjectSummaries){
        JSONArray array = new JSONArray();
        if(ossObjectSummaries== null || ossObjectSummaries.size() == 0){
            return array;
        }
        for(OSSObjectSummary ossObjectSummary: ossObjectSummaries){
            array.add(ossObjectSummary.getKey());
        }
        return array;
    }

    /**
     * Example: a listing with prefix "img/", delimiter "/", one folder "img/a/" and one object
     * "img/b.png" gives commonPrefixes ["img/a/"] and contents ["img/b.png"], plus the paging
     * fields copied as they are.
     */
    JSONObject jsListObjectResult(ListObjectsResult listObjectsResult){
        JSONObject result = new JSONObject();
        if(listObjectsResult == null){
            return result;
        }
        JSONArray commonPrefixArray = jsCommonPrefixList(listObjectsResult.getCommonPrefixes());
        JSONArray contentArray = jsContentList(listObjectsResult.getObjectSummaries());
        result.put("bucketName",listObjectsResult.getBucketName());
        result.put("commonPrefixes",commonPrefixArray);
        result.put("contents",contentArray);
        result.put("delimiter",listObjectsResult.getDelimiter());
        // When isTruncated is true, nextMarker is the value to send as marker to fetch the next
        // page.
        result.put("isTruncated",listObjectsResult.isTruncated());
        result.put("marker",listObjectsResult.getMarker());
        result.put("maxKeys",listObjectsResult.getMaxKeys());
        result.put("nextMarker",listObjectsResult.getNextMarker());
        result.put("prefix",listObjectsResult.getPrefix());
        return result;
    }

    /**
     * Copies deleted keys in order; null or empty gives [].
     */
    private JSONArray jsDeleteObjectList(List<String> deletedObjects){
        JSONArray array = new JSONArray();
        if(deletedObjects== null || deletedObjects.size() == 0){
            return array;
        }
        for(String key: deletedObjects){
            array.add(key);
        }
        return array;
    }

    /**
     * Same copy as the deleted list, applied to the keys that failed; null or empty gives [].
     */
    private JSONArray jsFailedObjectList(List<String> failedObjects){
        JSONArray array = new JSONArray();
        if(failedObjects== null || failedObjects.size() == 0){
            return array;
        }
        for(String key: failedObjects){
            array.add(key);
        }
        return array;
    }

    /**
     * The result has "deleteList" and "failedList" arrays, each empty when the SDK list is null or
     * empty; a null result gives {} with neither key.
     */
    JSONObject jsDeleteMultipleObjectResult(DeleteMultipleObjectResult deleteMultipleObjectResult){
        JSONObject result = new JSONObject();
        if(deleteMultipleObjectResult == null){
            return result;
        }
        JSONArray deletedArray = jsDeleteObjectList(deleteMultipleObjectResult.getDeletedObjects());
        JSONArray failedArray = jsFailedObjectList(deleteMultipleObjectResult.getFailedObjects());
        result.put("deleteList",deletedArray);
        result.put("failedList",failedArray);
        return result;
    }


}
