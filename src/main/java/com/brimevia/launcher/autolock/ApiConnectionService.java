package com.brimevia.launcher.autolock;

import com.brimevia.launcher.autolock.model.DataCollectingApi;
import com.brimevia.launcher.autolock.model.LockApi;
import com.brimevia.launcher.autolock.model.ReturnLockMessageAPi;
import com.brimevia.launcher.autolock.model.ReturnNotificationBannerAPi;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiConnectionService {

    @GET("http://launcher-api.example/")
        // simple connection
    Single<ResponseBody> getConnection();

    @GET
        // lock status
    Single<LockApi> getLockStatus(@Url String params);

    @GET("devicesCheck/returnLockMessage.php")
        // message
    Single<ReturnLockMessageAPi> getLockMessage(@Query("MACaddress") String param);

    @GET("devicesCheck/returnImage.php")
        // banner
    Single<ReturnNotificationBannerAPi> getNotificationBanner(@Query("MACaddress") String macAddress);

    @FormUrlEncoded
    @POST("devicesCheck/collectData.php")
        // data collecting
    Single<DataCollectingApi> sendDataCollect(
            @Field("MACaddress") String macAddress,
            @Field("connectionType") String connectionType,
            @Field("iLikeVersion") String iLikeVersion,
            @Field("deviceID") String deviceID,
            @Field("listOfApps") String listOfApps);
}
