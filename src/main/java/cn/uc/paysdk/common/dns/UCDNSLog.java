package cn.uc.paysdk.common.dns;

/**
 * Handed along with each request; nothing reads it.
 */
public class UCDNSLog {
}
