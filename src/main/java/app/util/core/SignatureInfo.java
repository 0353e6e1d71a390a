/*
 * Reads the app's own signing certificates through PackageManager and reports them as JSON.
 * hasExpectedSignature parses each signature as an X.509 certificate and compares its subject with
 * expectedSubject. getCertificateInfo collects each certificate's signature algorithm, serial
 * number and subject name. buildSignatureJson combines the two into a 1 or 0 match flag plus three
 * values copied from the certificate info. Errors are logged through ErrorLogger instead of
 * thrown, so each method still returns its value.
 */
package app.util.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.codec.TextDecoder;

public class SignatureInfo {

    public static JSONObject buildSignatureJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            //签名证书主体与预期一致时为 1，否则为 0
            if (hasExpectedSignature(context)) {
                jsonObject.put(TextDecoder.decode(new byte[] {}), 1);
            } else {
                jsonObject.put(TextDecoder.decode(new byte[] {}), 0);
            }
            JSONObject certificateInfo = getCertificateInfo(context);
            // JSONObject.get throws JSONException for an absent key. If getCertificateInfo failed
            // and returned an empty object, control jumps to the catch here and the result holds
            // only the flag.
            jsonObject.put(TextDecoder.decode(new byte[] {}), certificateInfo.get(TextDecoder.decode(new byte[] {})));
            jsonObject.put(TextDecoder.decode(new byte[] {}), certificateInfo.get(TextDecoder.decode(new byte[] {})));
            jsonObject.put(TextDecoder.decode(new byte[] {}), certificateInfo.get(TextDecoder.decode(new byte[] {})));
        } catch (JSONException error) {
            ErrorLogger.log(error);
        }
        return jsonObject;
    }

    /**
     * This is built once when the class loads and compared with equals against each certificate
     * subject.
     */
    public final static X500Principal expectedSubject = new X500Principal(TextDecoder.decode(new byte[] {}));

    public static boolean hasExpectedSignature(Context context) {
        try {
            @SuppressLint("PackageManagerGetSignatures") PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Returns true on the first certificate whose subject matches. Any exception,
            // including a certificate that fails to parse, is logged and the method falls through
            // to false.
            for (Signature signature : info.signatures) {
                CertificateFactory factory = CertificateFactory.getInstance(TextDecoder.decode(new byte[] {}));
                InputStream input = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate certificate = (X509Certificate) factory.generateCertificate(input);
                X500Principal currentSubject = certificate.getSubjectX500Principal();
                if (currentSubject.equals(expectedSubject)) {
                    return true;
                }
            }
        } catch (Exception error) {
            ErrorLogger.log(error);
        }
        return false;
    }

    public static JSONObject getCertificateInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            @SuppressLint("PackageManagerGetSignatures") PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                CertificateFactory factory = CertificateFactory.getInstance(TextDecoder.decode(new byte[] {}));
                InputStream input = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate certificate = (X509Certificate) factory.generateCertificate(input);
                certificate.getPublicKey().toString();
                // Despite its name, this variable holds the certificate's serial number as a
                // decimal string.
                String subject = certificate.getSerialNumber().toString();
                jsonObject.put(TextDecoder.decode(new byte[] {}), certificate.getSigAlgName());
                jsonObject.put(TextDecoder.decode(new byte[] {}), subject);
                jsonObject.put(TextDecoder.decode(new byte[] {}), certificate.getSubjectDN().toString());
            }
        } catch (Exception e) {
            // The object is returned with whatever was put before the failure, possibly nothing.
            ErrorLogger.log(e);
        }
        return jsonObject;
    }
}
