/*
 * Holds the HTTP-DNS server's answer per domain: its name, its ttl kept as a string, and its ips.
 * IpDomain is an inner, non-static class, so each instance needs an enclosing DnsResponse.
 */
package cn.uc.paysdk.common.dns.houyihttpdns;

import java.util.List;

/**
 * The HTTP-DNS server's answer.
 */
public class DnsResponse {

    /** One domain with its ttl and ips. */
    public class IpDomain {
        private String dn;
        private String ttl;
        private List<String> ips;

        public void setDn(String dn) {
            this.dn = dn;
        }

        public void setTtl(String ttl) {
            this.ttl = ttl;
        }

        public List<String> getIps() {
            return ips;
        }

        public void setIps(List<String> ips) {
            this.ips = ips;
        }
    }
}
