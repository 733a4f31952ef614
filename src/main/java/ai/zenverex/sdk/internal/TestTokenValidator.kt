package ai.zenverex.sdk.internal

import android.content.Context
import android.provider.Settings
import android.util.Base64
import com.auth0.jwt.JWT
import com.auth0.jwt.JWTVerifier
import com.auth0.jwt.algorithms.Algorithm
import com.auth0.jwt.exceptions.JWTVerificationException
import com.auth0.jwt.interfaces.DecodedJWT
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec

/**
 * Validates test token JWTs.
 *
 * Validation checks:
 * 1. Signature verification (expiration is not enforced)
 * 2. Device ID hash match (enforced per test token)
 * 3. Base URL match (baseUrl in token must match baseUrl in config)
 *
 * Usage:
 * ```
 * val validator = TestTokenValidator(context)
 * val result = validator.validate(token, expectedBaseUrl)
 * if (result is ValidationResult.Valid) {
 *     // Token is valid
 * }
 * ```
 */
internal class TestTokenValidator(
    private val context: Context
) {

    sealed class ValidationResult {
        data class Valid(val baseUrl: String) : ValidationResult()
        data class Invalid(val reason: String) : ValidationResult()
    }

    /**
     * Validates a signed test token JWT.
     *
     * @param token The JWT to validate
     * @param expectedBaseUrl The base URL from the local config to match against
     * @return ValidationResult indicating success or failure with reason
     */
    fun validate(token: String, expectedBaseUrl: String): ValidationResult {
        // Every failure, including key loading, becomes Invalid, so callers only see a result and
        // never an Exception.
        return try {
            // Load public key
            val publicKey = loadPublicKey()

            // Create algorithm with public key
            val algorithm = Algorithm.RSA256(publicKey, null)

            // Build verifier
            val verifier: JWTVerifier = JWT.require(algorithm)
                .acceptExpiresAt(Long.MAX_VALUE) // Accept tokens with any expiration
                .build()

            // Verify signature and decode token
            val decodedJWT: DecodedJWT = verifier.verify(token)

            // Extract claims
            val tokenDeviceIdHash = decodedJWT.getClaim("deviceIdHash").asString()
                ?: return ValidationResult.Invalid("Missing deviceIdHash claim")

            // A claim that is absent or not a string yields null here and rejects the token.
            val tokenBaseUrl = decodedJWT.getClaim("baseUrl").asString()
                ?: return ValidationResult.Invalid("Missing baseUrl claim")

            // Verify device ID hash matches (test tokens always require device binding)
            val currentDeviceIdHash = getDeviceIdHash()
            // Both sides are lowercase hex SHA-256 strings, so the token must carry the hash in
            // exactly that form; case or encoding differences fail here.
            if (tokenDeviceIdHash != currentDeviceIdHash) {
                return ValidationResult.Invalid("Device ID mismatch. Token is not valid for this device.")
            }

            // Verify base URL matches
            if (tokenBaseUrl != expectedBaseUrl) {
                return ValidationResult.Invalid("Base URL mismatch. Token was generated for '$tokenBaseUrl' but config specifies '$expectedBaseUrl'")
            }

            // At this point tokenBaseUrl equals expectedBaseUrl.
            ValidationResult.Valid(tokenBaseUrl)

        } catch (e: JWTVerificationException) {
            // This must stay before the generic catch, since JWTVerificationException is itself an
            // Exception.
            ValidationResult.Invalid("Token verification failed: ${e.message}")
        } catch (e: Exception) {
            ValidationResult.Invalid("Token validation error: ${e.message}")
        }
    }

    private fun loadPublicKey(): RSAPublicKey {
        // Embedded RSA public key
        val pem = TestPublicKey.PEM

        // Remove PEM header/footer and decode
        val publicKeyPEM = pem
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\\s".toRegex(), "")

        val decoded = Base64.decode(publicKeyPEM, Base64.DEFAULT)

        // Create X509 public key
        val keySpec = X509EncodedKeySpec(decoded)
        val keyFactory = KeyFactory.getInstance("RSA")
        // An "RSA" KeyFactory yields RSA keys, so this cast holds.
        return keyFactory.generatePublic(keySpec) as RSAPublicKey
    }

    private fun getDeviceIdHash(): String {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // A null ANDROID_ID makes hashing throw, which ends up as the generic validation error.
        return sha256(androidId)
    }

    private fun sha256(input: String): String {
        // Kotlin's toByteArray encodes as UTF-8.
        val bytes = input.toByteArray()
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(bytes)
        // Each byte becomes two lowercase hex digits, negatives included, so 32 digest bytes give
        // a 64-character string.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
