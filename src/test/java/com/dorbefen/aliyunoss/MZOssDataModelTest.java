/*
 * Unit tests for how the MZOssDataModel singleton turns OSS SDK result objects into fastjson
 * objects for JS. Each test builds a result with plain setters and passes it through
 * jsHeadObjectResult, jsListObjectResult or jsDeleteMultipleObjectResult. It then checks the key
 * names and shapes that JS would see, including that empty input yields empty arrays or objects
 * under the usual keys and that null input yields an empty object.
 */
package com.dorbefen.aliyunoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

public class MZOssDataModelTest {
    /**
     * One shared instance from getInstance serves every test.
     */
    private final MZOssDataModel model = MZOssDataModel.getInstance();

    @Test
    public void headObjectMetadataIsFlattenedUnderMetaData() {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("image/png");
        metadata.setContentLength(42);
        // lastModified is expected back as the same epoch-millisecond long that went in.
        metadata.setLastModified(new Date(1700000000000L));
        HeadObjectResult result = new HeadObjectResult();
        result.setMetadata(metadata);
        // Metadata fields are expected flat under metaData with camel-case keys.
        JSONObject meta = model.jsHeadObjectResult(result).getJSONObject("metaData");
        assertEquals("image/png", meta.getString("contentType"));
        assertEquals(42L, meta.getLongValue("contentLength"));
        assertEquals(1700000000000L, meta.getLongValue("lastModified"));

        // Even with the metadata removed, the metaData key must still be there, as an empty
        // object.
        result.setMetadata(null);
        assertEquals(new JSONObject(), model.jsHeadObjectResult(result).getJSONObject("metaData"));
    }

    @Test
    public void listingKeepsKeysPrefixesAndPaging() {
        ListObjectsResult result = new ListObjectsResult();
        result.setBucketName("photos");
        result.setTruncated(true);
        result.setNextMarker("b.png");
        result.addCommonPrefix("2024/");
        // Both summaries carry a size, but contents is compared with a plain list of keys, so only
        // the keys may appear there.
        for (String key : new String[]{"a.png", "b.png"}) {
            OSSObjectSummary summary = new OSSObjectSummary();
            summary.setKey(key);
            summary.setSize(7);
            result.addObjectSummary(summary);
        }
        JSONObject json = model.jsListObjectResult(result);
        assertEquals("photos", json.getString("bucketName"));
        assertEquals(Arrays.asList("a.png", "b.png"), json.getJSONArray("contents"));
        assertEquals(Arrays.asList("2024/"), json.getJSONArray("commonPrefixes"));
        assertTrue(json.getBooleanValue("isTruncated"));
        assertEquals("b.png", json.getString("nextMarker"));

        // A fresh result with no objects or prefixes must still produce both arrays, empty.
        JSONObject empty = model.jsListObjectResult(new ListObjectsResult());
        assertEquals(new JSONArray(), empty.getJSONArray("contents"));
        assertEquals(new JSONArray(), empty.getJSONArray("commonPrefixes"));
    }

    @Test
    public void deleteResultAlwaysHasBothLists() {
        DeleteMultipleObjectResult result = new DeleteMultipleObjectResult();
        result.addDeletedObject("a.png");
        JSONObject json = model.jsDeleteMultipleObjectResult(result);
        assertEquals(Arrays.asList("a.png"), json.getJSONArray("deleteList"));
        // Only a deleted key was added, yet failedList must still be present as an empty array.
        assertEquals(new JSONArray(), json.getJSONArray("failedList"));
    }

    @Test
    public void nullInputGivesEmptyObjects() {
        // Each converter must return an empty object for null rather than null or an exception.
        assertEquals(new JSONObject(), model.jsHeadObjectResult(null));
        assertEquals(new JSONObject(), model.jsListObjectResult(null));
        assertEquals(new JSONObject(), model.jsDeleteMultipleObjectResult(null));
    }
}
