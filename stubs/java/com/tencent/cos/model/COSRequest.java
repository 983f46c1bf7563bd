package com.tencent.cos.model;

/**
 * Stand-in for the old Tencent COS SDK's request type (com.tencent.cos.model.COSRequest): the app
 * only names it, as the request an upload progress report belongs to.
 */
public class COSRequest {
}
