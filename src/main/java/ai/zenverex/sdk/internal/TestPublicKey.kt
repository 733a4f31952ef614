package ai.zenverex.sdk.internal

/**
 * Embedded RSA public key for JWT signature verification.
 */
internal object TestPublicKey {
    /**
     * PEM format RSA public key.
     */
    const val PEM = """-----BEGIN PUBLIC KEY-----
MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8XBus/qGo3W8cxuXZKMj
Lgi/ipNWGPWeoTp8PFAfZj4R7LV0bL6Xz/VFeWy9+N28K2YBVaCLQyGSQBvkG/EY
1WCfM82iUQVZha7xWtCwJ1BkJ68eD1FHPH9IcmmS6WxPWOoebTrXTzUWRt2LZtCe
3SYXSco5UhvHQXkdmRo81QiLmxDpvrNOzDbzQO6uUB0hxReM1LFgn8SllJM1+IyZ
SxhF8wK1WGQyqqVQ5mHbB7bAswXVpsBMp0I//mPSIcM4vekteg21esd7DElBmotK
30kFsk9soJbsy4G1oetrI7SFMe3Pa0by4mE/ufqW/Ufz+WF//RR7d9+dNXMRmLYs
FQIDAQAB
-----END PUBLIC KEY-----"""
}
