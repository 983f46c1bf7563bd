// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.media.record.RecordType (called constants only).
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC
}
