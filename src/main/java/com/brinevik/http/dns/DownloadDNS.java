/*
 * Resolves host names for OkHttp through the platform resolver and reorders the results so IPv4
 * addresses come before IPv6 ones, letting connection attempts try IPv4 first.
 */
package com.brinevik.http.dns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class DownloadDNS implements Dns {
    @Override
    public List<InetAddress> lookup(String hostName) throws UnknownHostException {
        if (hostName == null){
            throw  new UnknownHostException("hostName == null");
        }else {
            try {
                List<InetAddress> result = new ArrayList<>();
                InetAddress[] inetAddressArr = InetAddress.getAllByName(hostName);
                for (InetAddress address : inetAddressArr) {
                    if (address instanceof Inet4Address) {
                        // Inserting at index 0 puts IPv4 first but reverses the IPv4 order:
                        // resolver order v4a, v6a, v4b becomes [v4b, v4a, v6a].
                        result.add(0,address);
                    } else {
                        result.add(address);
                    }
                }
                return result;
            } catch (Exception e) {
                // Any resolver failure surfaces as UnknownHostException, the only checked type
                // Dns.lookup may throw; the original cause is not attached.
                throw new UnknownHostException("UnknownHostException");
            }
        }
    }
}
