/*
 * Declares the HTTP endpoints the app calls, and Retrofit builds an implementation from them at
 * runtime. Each method returns a Call that sends nothing until execute or enqueue is invoked, and
 * the response body is converted into the named result type. The plain calls send their arguments
 * as URL query parameters. The @Multipart calls send form-data parts, with images attached as
 * files and ids and flags as text parts.
 */
package com.zennetia.android.app.atlaslife.rest;

import com.zennetia.android.app.atlaslife.model.SuccListResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RetrofitAPInterface {

    /**
     * This POST carries no body; all five values go in the query string, and Retrofit leaves out
     * any parameter passed as null instead of sending it empty.
     */
    @POST("client/user/save/device/info/params")
    Call<SendDeviceInfoResponse> sendDeviceInfo(@Query("clientId") String clientId,
                                                 @Query("apkVersion") String apkVersion,
                                                 @Query("deviceModel") String deviceModel,
                                                 @Query("deviceAndroidVersion") String deviceAndroidVersion,
                                                 @Query("deviceImei") String deviceImei);


    @GET("app/check/android/version")
    Call<EnrollmentResult> getVersion();

    @GET("client/user/activation")
    Call<ActivationResult> activate(@Query("mobile") String contact);

    @GET("client/user/verify/otp")
    Call<ActivationResult> verifyActivationOTP(@Query("mobile") String contact, @Query("otp") String otp);


    /**
     * Each image part name embeds a filename, so Retrofit writes a Content-Disposition with the
     * name agentImage or customerImage and the filename image.jpg. Both files use that fixed
     * filename whatever their content.
     */
    @Multipart
    @POST("offline/enroll/proposal")
    Call<ActivationResult> submitOfflineData(@Part("clientId") RequestBody contact_value,
                                             @Part("faceId") RequestBody face_id,
                                             @Part("docId") RequestBody doc_id,
                                             @Part("antispoof") RequestBody anti_spoof,
                                             @Part("agentImage\"; filename=\"image.jpg\" ") RequestBody image_agent,
                                             @Part("customerImage\"; filename=\"image.jpg\" ") RequestBody image_customer,
                                             @Part("enrolledDate") RequestBody timestamp,
                                             @Part("agentUnstableFace") RequestBody agentUnstableFace,
                                             @Part("customerUnstableFace") RequestBody  customerUnstableFace);



    @POST("client/user/save/face/verification/status")
    Call<ActivationResult> updateStatus(@Query("clientId") String clientId,
                                        @Query("clientUserId") String clientUserId,
                                        @Query("verificationClientType") String verificationClientType,
                                        @Query("verificationType") String verificationType,
                                        @Query("status") String status,
                                        @Query("statusMessage") String statusMessage);

    @GET("client/user/verify/doc")
    Call<ActivationResult> verifyProposalNumber(@Query("clientId") String clientId, @Query("docId") String docId);

    /**
     * The enroll and verify calls differ only in their text parts. enrollFace sends clientId and
     * unstableFace, and verifyFace adds faceId and antispoof. The subuser versions send docId in
     * place of faceId, and enrollDynamicFace also adds faceVerificationId.
     */
    @Multipart
    @POST("rest/frs/face/enroll")
    Call<EnrollmentResult> enrollFace(@Part("imgBytes\"; filename=\"image.jpg\" ") RequestBody file_image,
                                      @Part("clientId") RequestBody client_id,
                                        @Part("unstableFace") RequestBody  unstableFace);

    /**
     * The Java parameter name product_id is not sent; the server receives this value under the
     * part name faceId.
     */
    @Multipart
    @POST("rest/frs/face/verify")
    Call<VerificationResult> verifyFace(@Part("imgBytes\"; filename=\"image.jpg\" ") RequestBody file_image,
                                        @Part("clientId") RequestBody client_id,
                                        @Part("faceId") RequestBody product_id,
                                        @Part("antispoof") RequestBody anti_spoof,
                                        @Part("unstableFace") RequestBody  unstableFace);


    @Multipart
    @POST("rest/frs/face/subuser/verify")
    Call<VerificationResult> verifyDynamicFace(@Part("imgBytes\"; filename=\"image.jpg\" ") RequestBody file_image,
                                        @Part("clientId") RequestBody client_id,
                                        @Part("docId") RequestBody product_id,
                                        @Part("antispoof") RequestBody anti_spoof,
                                        @Part("unstableFace") RequestBody  unstableFace);

    @Multipart
    @POST("rest/frs/face/subuser/enroll")
    Call<EnrollmentResult> enrollDynamicFace(@Part("imgBytes\"; filename=\"image.jpg\" ") RequestBody file_image,
                                        @Part("clientId") RequestBody client_id,
                                        @Part("docId") RequestBody product_id,
                                        @Part("antispoof") RequestBody anti_spoof,
                                        @Part("faceVerificationId") RequestBody faceVerificationId,
                                        @Part("unstableFace") RequestBody  unstableFace);


    /**
     * limit is typed as a String and sent as given, so a caller passing "10" gets limit=10 in the
     * URL, with no numeric check on the device.
     */
    @GET("client/user/get/customer/enrollment")
    Call<SuccListResponse> fetchSuccessDataDetails(@Query("clientId") String clientId, @Query("limit") String limit);
}
