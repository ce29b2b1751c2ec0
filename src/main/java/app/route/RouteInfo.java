/*
 * A read-only view of an HTTP route: the target host, an optional local address and proxy, its
 * hops, and whether it is tunnelled, layered and secure.
 */
package app.route;

import java.net.InetAddress;

import cz.msebera.android.httpclient.HttpHost;

public interface RouteInfo {

    //目标地址
    HttpHost getTargetHost();
    //本地地址 可能为空
    InetAddress getLocalAddress();
    TunnelType getTunnelType();
    boolean isTunnelled();
    LayerType getLayerType();
    boolean isLayered();
    //返回连接是否安全
    boolean isSecure();
    HttpHost getProxyHost();
    //返回链路长度
    int getHopCount();
    /**
     * Hops are indexed from 0 to getHopCount() minus one, and RouteMatcher compares routes hop by
     * hop through this method.
     */
    HttpHost getHop(int hop);

    //隧道式
    enum TunnelType{
        PLAIN,
        //隧道传输
        TUNNELLED
    }
    //分层类型
    enum LayerType{
        PLAIN,
        LAYERED
    }
}
