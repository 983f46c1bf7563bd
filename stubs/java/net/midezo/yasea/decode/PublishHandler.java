package net.midezo.yasea.decode;

/**
 * Plain stand-in for the RTMP publisher's handler: its publish listener, which the app implements
 * with no methods.
 */
public class PublishHandler {

    public interface PublishListener {
    }
}
