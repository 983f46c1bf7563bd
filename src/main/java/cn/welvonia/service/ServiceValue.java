package cn.welvonia.service;

/**
 * Fixed values the services send to the backend.
 */
public class ServiceValue {
    /**
     * The "system" field of a login: this Android client, the same 1 the third-party login sends.
     */
    public static final Integer LOGIN_TYPE = 1;
}
