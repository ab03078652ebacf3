/*
 * Declares the app's HTTP endpoints as Retrofit suspend functions. The Retrofit instance that
 * creates this interface turns each method into a request, and each relative path (none has a
 * leading slash) resolves against that instance's base URL. Most calls take a token for a header
 * and a request model that becomes the body. Every result comes back wrapped in
 * retrofit2.Response, so error statuses return normally instead of throwing, while transport
 * failures still throw from the suspending call. The interface keeps no state, so any order
 * between calls, such as creating a quiz before fetching its questions, is up to the callers.
 */
package com.galsavik.crack.utils

import com.galsavik.crack.data.model.ClearDeviceTokenRequest
import com.galsavik.crack.data.model.EmailSupportModel
import com.galsavik.crack.data.model.GetMyInvitedUsers
import com.galsavik.crack.data.model.GetVideosModels
import com.galsavik.crack.data.model.PlayFabModel.GetLeaderboardRequest
import com.galsavik.crack.data.model.PlayFabModel.GetLeaderboardResponse
import com.galsavik.crack.data.model.PlayFabModel.LoginWithAndroidDeviceIDRequest
import com.galsavik.crack.data.model.PlayFabModel.LoginWithAndroidDeviceIDResponse
import com.galsavik.crack.data.model.PlayFabModel.UpdateSessionTicketRequest
import com.galsavik.crack.data.model.PromoCodeModel
import com.galsavik.crack.data.model.QuizCompleteStatusRequest
import com.galsavik.crack.data.model.QuizModel
import com.galsavik.crack.data.model.SaveOfferWallCurrencyRequest
import com.galsavik.crack.data.model.TotalUsedCategoryRequest
import com.galsavik.crack.data.model.UpdateSinglePlayerQuizModel
import com.galsavik.crack.data.model.UpdateUserEarnPonintModel
import com.galsavik.crack.data.model.UserPillsModel
import com.galsavik.crack.data.model.UserTakeTimeStopRequest
import com.galsavik.crack.data.model.accuracyStatisticsModel.UserAccuracyResponse
import com.galsavik.crack.data.model.categoryModels.CategoryModel
import com.galsavik.crack.data.model.categoryRespin.CheckCategoryRespinRequest
import com.galsavik.crack.data.model.categoryRespin.CheckCategoryRespinResponse
import com.galsavik.crack.data.model.classificationModels.ClassificationModel
import com.galsavik.crack.data.model.drug_store.GetMasterDrugModel
import com.galsavik.crack.data.model.earn.EarnLivesTimeRespinFiftyRequest
import com.galsavik.crack.data.model.earn.EarnPillsRequest
import com.galsavik.crack.data.model.forgetpassowrods.ForgetModel
import com.galsavik.crack.data.model.getAllPharmaFriendsUser.GetAllPharmaFriendsUserResponse
import com.galsavik.crack.data.model.getAwsCredentials.GetAwsCredentialsResponse
import com.galsavik.crack.data.model.getIqMap.GetAllUsersLevelResponse
import com.galsavik.crack.data.model.getIqMap.GetIqMapResponse
import com.galsavik.crack.data.model.getRandomOpponent.GetRandomOpponentResponse
import com.galsavik.crack.data.model.loginModels.LoginModel
import com.galsavik.crack.data.model.masterBonus.ClaimedDailyBonusRequest
import com.galsavik.crack.data.model.masterBonus.DailyBonusModel
import com.galsavik.crack.data.model.masterBonus.GetDailyBonusResponse
import com.galsavik.crack.data.model.matchhistory.MatchHistoryModel
import com.galsavik.crack.data.model.newDoubleSingleOngoingGameModel.QuestionRequest
import com.galsavik.crack.data.model.newDoubleSingleOngoingGameModel.QuestionResponse
import com.galsavik.crack.data.model.notification.GetAllNotificationsResponse
import com.galsavik.crack.data.model.notification.GetUserSettings
import com.galsavik.crack.data.model.notification.UpdateNotificationRequest
import com.galsavik.crack.data.model.notification.UpdateQuizNotificationRequest
import com.galsavik.crack.data.model.notification.UpdateUserSetting
import com.galsavik.crack.data.model.notification.UserOngoingQuizForNotiResponse
import com.galsavik.crack.data.model.notification.UserOngoingQuizForNotificationRequest
import com.galsavik.crack.data.model.points.UpdatePointsPerLevelRequest
import com.galsavik.crack.data.model.questionModels.QuestionModel
import com.galsavik.crack.data.model.quizLink.CreateQuizLinkResponse
import com.galsavik.crack.data.model.quizLink.UpdateQuizLinkRequest
import com.galsavik.crack.data.model.quizLink.UpdateQuizUserRequest
import com.galsavik.crack.data.model.quizLink.UpdateQuizUserResponse
import com.galsavik.crack.data.model.quizTimeModel.GetQuizTimeRequest
import com.galsavik.crack.data.model.quizTimeModel.GetQuizTimeResponse
import com.galsavik.crack.data.model.quizTimeModel.PostQuizTimeRequest
import com.galsavik.crack.data.model.quizTimeModel.UpdateTimePerQuesRequest
import com.galsavik.crack.data.model.score.QuizScoreRequest
import com.galsavik.crack.data.model.score.QuizScoreResponse
import com.galsavik.crack.data.model.searchModels.SearchopponentModel
import com.galsavik.crack.data.model.share.ShareCountRequest
import com.galsavik.crack.data.model.share.ShareCountResponse
import com.galsavik.crack.data.model.signUp.SignUpModel
import com.galsavik.crack.data.model.specialityModels.SpecialityModel
import com.galsavik.crack.data.model.statesModels.StateModel
import com.galsavik.crack.data.model.statsIqModels.StatsIqModels
import com.galsavik.crack.data.model.subscription.UserIsSubscribedResponse
import com.galsavik.crack.data.model.turnmodel.OnGoingModel
import com.galsavik.crack.data.model.turnmodel.TotalUserModel
import com.galsavik.crack.main.model.DeviceDetailDatamodel
import com.galsavik.crack.main.model.EmailsupportDataModel
import com.galsavik.crack.main.model.EventDataModel
import com.galsavik.crack.main.model.ForgetDataModel
import com.galsavik.crack.main.model.LoginDatamodel
import com.galsavik.crack.main.model.OnlineStatusDataModel
import com.galsavik.crack.main.model.OtpVerificationlDataModel
import com.galsavik.crack.main.model.OtpvalidateDatamodel
import com.galsavik.crack.main.model.PaymentDataClass
import com.galsavik.crack.main.model.PromocodeDataClass
import com.galsavik.crack.main.model.QuestionGetDataModel
import com.galsavik.crack.main.model.QuestionSubmitDataModel
import com.galsavik.crack.main.model.RegisterDataModel
import com.galsavik.crack.main.model.ReportQuestionDataModel
import com.galsavik.crack.main.model.ResetCodeDataModel
import com.galsavik.crack.main.model.SearchDataModel
import com.galsavik.crack.main.model.SocialLoginData
import com.galsavik.crack.main.model.SocialRegisterDataModel
import com.galsavik.crack.main.model.StateDataModel
import com.galsavik.crack.main.model.UpdateSinglePlayerDataModel
import com.galsavik.crack.main.model.UpdateUserEarnPointDataModel
import com.galsavik.crack.main.model.createQuiz.CreateQuizOppponentDataModel
import com.galsavik.crack.main.model.createQuiz.CreateQuizTwoPlayerDataModel
import com.galsavik.crack.main.model.createQuiz.CreateQuizeDataModel

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Every method is suspend and returns Response<T>, so callers must run it from a coroutine. Before
 * using body(), check isSuccessful() or code(), because body() is null for non-2xx statuses. No
 * method here adds a prefix to the token: the string passed in is sent verbatim as the header
 * value, so any scheme the server expects, such as "Bearer ", must already be part of it.
 */
interface MyApi {

    /**
     * Carries no Authorization header, so it can be called before any token exists. The
     * RegisterDataModel is serialized as the request body by the Retrofit instance's converter.
     */
    @POST("user-register")
    suspend fun submitSignUp(
        @Body model: RegisterDataModel
    ): Response<SignUpModel>

    /**
     * The social sign-up decodes into the same SignUpModel as submitSignUp, so both registration
     * paths can share one response handler.
     */
    @POST("user-signup-with-social")
    suspend fun submitSignUpSocial(
        @Body model: SocialRegisterDataModel
    ): Response<SignUpModel>

    /**
     * The social sign-in decodes into the same LoginModel as submitLogin, so both login paths
     * yield the same shape of result.
     */
    @POST("user-signin-with-social")
    suspend fun submitSocialLogin(
        @Body model: SocialLoginData
    ): Response<LoginModel>

    /**
     * First step of email verification, sent without a token. Its ForgetModel result is the same
     * type the password-reset calls below return.
     */
    @POST("send-otp-for-email-verification")
    suspend fun sendOTPVerification(
        @Body model: OtpVerificationlDataModel
    ): Response<ForgetModel>

    /**
     * Second step of email verification. It validates the code that sendOTPVerification triggered
     * and also decodes into ForgetModel.
     */
    @POST("validate-email-verification-otp")
    suspend fun OTPValidation(
        @Body model: OtpvalidateDatamodel
    ): Response<ForgetModel>

    @POST("user-login")
    suspend fun submitLogin(
        @Body model: LoginDatamodel
    ): Response<LoginModel>

    /**
     * First of three password-reset calls, sent without a token: send code, then submitResetCode,
     * then submitNewPassword. All three decode into ForgetModel.
     */
    @POST("send-forgot-password-code")
    suspend fun submitForget(
        @Body model: ForgetDataModel,
    ): Response<ForgetModel>


    /**
     * Validates the code requested by submitForget. Only after this succeeds does the flow go on
     * to submitNewPassword.
     */
    @POST("validate-forgot-password-code")
    suspend fun submitResetCode(
        @Body model: ResetCodeDataModel,
    ): Response<ForgetModel>

    /**
     * Reuses LoginDatamodel as the body for the new credentials instead of a dedicated reset
     * model.
     */
    @POST("reset-password")
    suspend fun submitNewPassword(
        @Body model: LoginDatamodel,
    ): Response<ForgetModel>

    /**
     * The response body must decode as a list of GetVideosModels rather than a single object.
     */
    @GET("get-videos")
    suspend fun getVideos(
        @Header("Authorization") token: String,
    ): Response<ArrayList<GetVideosModels>>

    /**
     * A GET whose request carries nothing but the Authorization header, with no body or query
     * parameter. The reply decodes into the same EmailSupportModel that many action endpoints here
     * use.
     */
    @GET("earn-by-watching-videos")
    suspend fun earnByWatchingVideos(
        @Header("Authorization") token: String,
    ): Response<EmailSupportModel>

    /**
     * Sends the support query as the body together with the user's token.
     */
    @POST("contact-queries")
    suspend fun submitQueries(
        @Header("Authorization") token: String,
        @Body model: EmailsupportDataModel
    ): Response<EmailSupportModel>

    @Multipart
    @POST("update-user-profile")
    suspend fun submitResetUserProfile(
        @Header("Authorization") token: String,
        @Part  file: MultipartBody.Part
    ): Response<EmailSupportModel>

    /**
     * Same path as a multipart request with a text part and a file part. The RequestBody for
     * new_username takes whatever media type the caller gives it, so the caller chooses how the
     * name is labelled.
     */
    @Multipart
    @POST("update-user-profile")
    suspend fun submitResetUserNameProfile(
        @Header("Authorization") token: String,
        @Part("new_username") new_username: RequestBody,
        @Part  file: MultipartBody.Part
    ): Response<EmailSupportModel>

    /**
     * Same path again, form-url-encoded this time. Retrofit URL-encodes new_username as a form
     * field. This variant changes the name without uploading an image.
     */
    @FormUrlEncoded
    @POST("update-user-profile")
    suspend fun submitResetUserName(
        @Header("Authorization") token: String,
        @Field("new_username") new_username: String,
    ): Response<EmailSupportModel>

    /**
     * Posts DeviceDetailDatamodel with the token. Its counterpart clearDeviceToken below also
     * takes the token and a body.
     */
    @POST("update-device-details")
    suspend fun submitDeviceDetail(
        @Header("Authorization") token: String,
        @Body model: DeviceDetailDatamodel
    ): Response<EmailSupportModel>

    /**
     * A GET that carries only the Authorization header. The account it deletes is chosen solely by
     * what that header holds.
     */
    @GET("delete-user-account")
    suspend fun deleteAccount(
        @Header("Authorization") token: String,
    ): Response<EmailSupportModel>

    /**
     * Submits a user-written question as the body and returns only the generic EmailSupportModel
     * acknowledgement.
     */
    @POST("save-user-question")
    suspend fun submitQuestion(
        @Header("Authorization") token: String,
        @Body model: QuestionSubmitDataModel
    ): Response<EmailSupportModel>

    /**
     * A lookup without a token. StateDataModel is sent as a POST body even though this call only
     * reads data.
     */
    @POST("get-country-state-city")
    suspend fun getState(
        @Body model: StateDataModel,
    ): Response<StateModel>

    /**
     * Takes no parameters and no token, so the request is a bare GET on the path.
     */
    @GET("get-master-classification")
    suspend fun getClassification(
    ): Response<ClassificationModel>

    /**
     * Unlike the classification and speciality lookups beside it, the drug master list requires
     * the Authorization header.
     */
    @GET("get-master-drug")
    suspend fun getMasterDrug(
        @Header("Authorization") token: String,
    ): Response<GetMasterDrugModel>

    /**
     * A bare GET with no token, like getClassification.
     */
    @GET("get-master-speciality")
    suspend fun getSpeciality(
    ): Response<SpecialityModel>

    /**
     * Match history is returned for whichever user the token identifies, since the call has no
     * other parameter.
     */
    @GET("user-match-history")
    suspend fun getmatchHistory(
        @Header("Authorization") token: String,
    ): Response<MatchHistoryModel>

    /**
     * Validates a referral code without a token and decodes into PromoCodeModel.
     */
    @POST("validate-referral-code")
    suspend fun submitPromoCode(
        @Body model: PromocodeDataClass,
    ): Response<PromoCodeModel>

    /**
     * Sends PaymentDataClass with the token and gets only an EmailSupportModel acknowledgement
     * back.
     */
    @POST("user-subscription")
    suspend fun submitPaymentData(
        @Header("Authorization") token: String,
        @Body model: PaymentDataClass
    ): Response<EmailSupportModel>

    /**
     * Returns DailyBonusModel from the bonus master path. This is a different path and type from
     * getDailyBonus further down.
     */
    @GET("get-master-bonus")
    suspend fun getBonus(
        @Header("Authorization") token: String,
    ): Response<DailyBonusModel>

    /**
     * Read-only GET returning the pill total in UserPillsModel.
     */
    @GET("get-user-total-pills")
    suspend fun getTotalPills(
        @Header("Authorization") token: String,
    ): Response<UserPillsModel>

    /**
     * Decodes into TotalUserModel, the same type searchFriendsOponent returns.
     */
    @GET("get-turns")
    suspend fun getTurn(
        @Header("Authorization") token: String,
    ): Response<TotalUserModel>

    /**
     * Returns OnGoingModel. The userOngoingQuizForNotification call below uses a different path
     * and types.
     */
    @GET("user-ongoing-quiz")
    suspend fun ongoingQuiz(
        @Header("Authorization") token: String,
    ): Response<OnGoingModel>


    /**
     * GET with only the token. Any opponent selection happens server-side.
     */
    @GET("get-random-opponent")
    suspend fun getRandomOpponent(
        @Header("Authorization") token: String,
    ): Response<GetRandomOpponentResponse>

    /**
     * Both friends and all-users calls decode into a list of GetAllPharmaFriendsUserResponse. One
     * parsing path serves both.
     */
    @GET("get-all-pharma-friends")
    suspend fun getAllPharmaFriends(
        @Header("Authorization") token: String,
    ): Response<ArrayList<GetAllPharmaFriendsUserResponse>>

    /**
     * Same response type as getAllPharmaFriends, but on a different path.
     */
    @GET("get-all-pharma-users")
    suspend fun getAllPharmaUsers(
        @Header("Authorization") token: String,
    ): Response<ArrayList<GetAllPharmaFriendsUserResponse>>

    /**
     * Read-only GET returning GetAllUsersLevelResponse.
     */
    @GET("get-all-users-level")
    suspend fun getAllUsersLevel(
        @Header("Authorization") token: String,
    ): Response<GetAllUsersLevelResponse>

    /**
     * A GET carrying only the token. The reply is a generic acknowledgement.
     */
    @GET("cancel-subscription")
    suspend fun cancelSubscription(
        @Header("Authorization") token: String,
    ): Response<EmailSupportModel>

    /**
     * Returns UserIsSubscribedResponse, the read-side companion to submitPaymentData and
     * cancelSubscription.
     */
    @GET("user-is-subscribed")
    suspend fun userIsSubscribed(
        @Header("Authorization") token: String,
    ): Response<UserIsSubscribedResponse>

    /**
     * Shares TotalUserModel with getTurn, so callers can parse both with the same code.
     */
    @GET("search-friends-appointment")
    suspend fun searchFriendsOponent(
        @Header("Authorization") token: String,
    ): Response<TotalUserModel>

    /**
     * Posts QuestionGetDataModel and gets a QuestionModel. The level-wise question calls below use
     * QuestionRequest and QuestionResponse instead.
     */
    @POST("get-random-question")
    suspend fun getQuestion(
        @Header("Authorization") token: String,
        @Body model: QuestionGetDataModel
    ): Response<QuestionModel>

    /**
     * The score request and response types are shared with soloQuizScore. Only the path separates
     * the two modes.
     */
    @POST("user-quiz-score")
    suspend fun quizScore(
        @Header("Authorization") token: String,
        @Body model: QuizScoreRequest
    ): Response<QuizScoreResponse>

    /**
     * Shares PostQuizTimeRequest with postSoloQuizTime. The two differ only in their path.
     */
    @POST("post-quiz-time")
    suspend fun postQuizTime(
        @Header("Authorization") token: String,
        @Body model: PostQuizTimeRequest
    ): Response<EmailSupportModel>

    /**
     * The solo counterpart of postQuizTime, with the same body and response types.
     */
    @POST("post-solo-quiz-time")
    suspend fun postSoloQuizTime(
        @Header("Authorization") token: String,
        @Body model: PostQuizTimeRequest
    ): Response<EmailSupportModel>

    /**
     * A POST because GetQuizTimeRequest travels as a body, though the call only reads a time.
     */
    @POST("get-quiz-time")
    suspend fun getQuizTime(
        @Header("Authorization") token: String,
        @Body model: GetQuizTimeRequest
    ): Response<GetQuizTimeResponse>

    /**
     * The solo counterpart of getQuizTime, with identical types.
     */
    @POST("get-solo-quiz-time")
    suspend fun getSoloQuizTime(
        @Header("Authorization") token: String,
        @Body model: GetQuizTimeRequest
    ): Response<GetQuizTimeResponse>

    /**
     * Both share-count calls are POSTs with ShareCountRequest and ShareCountResponse. Only the
     * path decides whether counts are read or written.
     */
    @POST("get-share-counts")
    suspend fun getShareCounts(
        @Header("Authorization") token: String,
        @Body model: ShareCountRequest
    ): Response<ShareCountResponse>

    /**
     * Same types as getShareCounts, posted to the write path.
     */
    @POST("post-share-counts")
    suspend fun postShareCounts(
        @Header("Authorization") token: String,
        @Body model: ShareCountRequest
    ): Response<ShareCountResponse>

    /**
     * Takes a UserTakeTimeStopRequest, the same type as the double-player variant.
     */
    @POST("user-take-time-stop-for-single-player-quiz")
    suspend fun takeTimeStopForSinglePlayerQuiz(
        @Header("Authorization") token: String,
        @Body model: UserTakeTimeStopRequest
    ): Response<EmailSupportModel>

    /**
     * The double-player counterpart of takeTimeStopForSinglePlayerQuiz.
     */
    @POST("user-take-time-stop-for-double-player-quiz")
    suspend fun takeTimeStopForDoublePlayerQuiz(
        @Header("Authorization") token: String,
        @Body model: UserTakeTimeStopRequest
    ): Response<EmailSupportModel>

    /**
     * Decodes into StatsIqModels. The similarly named userAccuracy below uses another path and
     * type.
     */
    @GET("user-accuracy-statistics")
    suspend fun getStatsIq(
        @Header("Authorization") token: String,
    ): Response<StatsIqModels>

    /**
     * Posts UpdateNotificationRequest and gets a generic acknowledgement.
     */
    @POST("update-notification")
    suspend fun updateNotification(
        @Header("Authorization") token: String,
        @Body model: UpdateNotificationRequest
    ): Response<EmailSupportModel>

    /**
     * The response body must decode as a list of notifications.
     */
    @GET("get-all-notifications")
    suspend fun getAllNotifications(
        @Header("Authorization") token: String,
    ): Response<ArrayList<GetAllNotificationsResponse>>

    /**
     * Unlike the pills, fifty-fifty and respin calls below, which are body-less GETs, this one
     * posts an EventDataModel body.
     */
    @POST("user-take-lives")
    suspend fun useLives(
        @Header("Authorization") token: String,
        @Body model: EventDataModel
    ): Response<EmailSupportModel>

    /**
     * A GET that carries only the token. Nothing in the request says how many pills to use.
     */
    @GET("user-take-pills")
    suspend fun usePills(
        @Header("Authorization") token: String,
    ): Response<EmailSupportModel>

    /**
     * A body-less GET like usePills.
     */
    @GET("user-take-fifty-fifty")
    suspend fun useFiftyFifty(
        @Header("Authorization") token: String,
    ): Response<EmailSupportModel>

    /**
     * A body-less GET like usePills.
     */
    @GET("user-take-respin")
    suspend fun useRespin(
        @Header("Authorization") token: String,
    ): Response<EmailSupportModel>

    /**
     * All four earn calls for time stop, fifty-fifty, respin and lives post the same
     * EarnLivesTimeRespinFiftyRequest. The path alone selects which reward is credited.
     */
    @POST("user-earn-time-stop")
    suspend fun userEarnTimeStop(
        @Header("Authorization") token: String,
        @Body model: EarnLivesTimeRespinFiftyRequest
    ): Response<EmailSupportModel>

    /**
     * The same body type as userEarnTimeStop, on its own path.
     */
    @POST("user-earn-fifty-fifty")
    suspend fun userEarnFiftyFifty(
        @Header("Authorization") token: String,
        @Body model: EarnLivesTimeRespinFiftyRequest
    ): Response<EmailSupportModel>

    /**
     * The same body type as userEarnTimeStop, on its own path.
     */
    @POST("user-earn-respin")
    suspend fun userEarnRespin(
        @Header("Authorization") token: String,
        @Body model: EarnLivesTimeRespinFiftyRequest
    ): Response<EmailSupportModel>

    /**
     * The same body type as userEarnTimeStop, on its own path.
     */
    @POST("user-earn-lives")
    suspend fun userEarnLives(
        @Header("Authorization") token: String,
        @Body model: EarnLivesTimeRespinFiftyRequest
    ): Response<EmailSupportModel>

    /**
     * Pills use their own EarnPillsRequest rather than the shared earn request.
     */
    @POST("user-earn-pills")
    suspend fun userEarnPills(
        @Header("Authorization") token: String,
        @Body model: EarnPillsRequest
    ): Response<EmailSupportModel>

    /**
     * Decodes into UpdateUserEarnPonintModel instead of the generic acknowledgement.
     */
    @POST("update-user-quiz-earn-points")
    suspend fun updateUserEarnPoints(
        @Header("Authorization") token: String,
        @Body model: UpdateUserEarnPointDataModel
    ): Response<UpdateUserEarnPonintModel>

    /**
     * Posts ReportQuestionDataModel and gets a generic acknowledgement.
     */
    @POST("report-question")
    suspend fun submitreportQuestion(
        @Header("Authorization") token: String,
        @Body model: ReportQuestionDataModel
    ): Response<EmailSupportModel>

    /**
     * The level-wise question calls all pair QuestionRequest with QuestionResponse. Switching a
     * caller between level-wise and plain modes means changing both model types, not just the
     * method.
     */
    @POST("get-random-question-for-single-player-level-wise")
    suspend fun getRandomQuestionForSinglePlayerLevelWise(
        @Header("Authorization") token: String,
        @Body model: QuestionRequest
    ): Response<QuestionResponse>

    /**
     * The double-player level-wise fetch, with the same types as the single-player one.
     */
    @POST("get-random-question-for-double-player-level-wise")
    suspend fun getRandomQuestionForDoublePlayerLevelWise(
        @Header("Authorization") token: String,
        @Body model: QuestionRequest
    ): Response<QuestionResponse>

    /**
     * Plain single-player fetch using QuestionGetDataModel and QuestionModel.
     */
    @POST("get-random-question-for-single-player")
    suspend fun getRandomQuesForSinglePlayer(
        @Header("Authorization") token: String,
        @Body model: QuestionGetDataModel
    ): Response<QuestionModel>

    /**
     * Plain double-player fetch with the same types as getRandomQuesForSinglePlayer.
     */
    @POST("get-random-question-for-double-player")
    suspend fun getRandomQuesForDoublePlayer(
        @Header("Authorization") token: String,
        @Body model: QuestionGetDataModel
    ): Response<QuestionModel>

    /**
     * Fetches the current double-player question using the plain model pair.
     */
    @POST("get-double-player-ongoing-question")
    suspend fun getDoublePlayerOngoingQuestion(
        @Header("Authorization") token: String,
        @Body model: QuestionGetDataModel
    ): Response<QuestionModel>

    /**
     * The single-player counterpart of getDoublePlayerOngoingQuestion.
     */
    @POST("get-single-player-ongoing-question")
    suspend fun getSinglePlayerOngoingQuestion(
        @Header("Authorization") token: String,
        @Body model: QuestionGetDataModel
    ): Response<QuestionModel>

    /**
     * The ongoing-question fetch in level-wise form, returning QuestionResponse.
     */
    @POST("get-single-player-ongoing-question-level-wise")
    suspend fun getSinglePlayerOngoingQuestionLevelWise(
        @Header("Authorization") token: String,
        @Body model: QuestionRequest
    ): Response<QuestionResponse>

    /**
     * The double-player counterpart of getSinglePlayerOngoingQuestionLevelWise.
     */
    @POST("get-double-player-ongoing-question-level-wise")
    suspend fun getDoublePlayerOngoingQuestionLevelWise(
        @Header("Authorization") token: String,
        @Body model: QuestionRequest
    ): Response<QuestionResponse>

    /**
     * The three quiz-creation calls take different request models but all decode into QuizModel.
     */
    @POST("create-single-player-quiz")
    suspend fun createQuiozId(
        @Header("Authorization") token: String,
        @Body model: CreateQuizeDataModel
    ): Response<QuizModel>

    /**
     * Uses CreateQuizOppponentDataModel and returns the same QuizModel as the other creation
     * calls.
     */
    @POST("create-opponent-quiz")
    suspend fun createopponentQuioz(
        @Header("Authorization") token: String,
        @Body model: CreateQuizOppponentDataModel
    ): Response<QuizModel>

    /**
     * The two-player creation call, also returning QuizModel.
     */
    @POST("create-double-player-quiz")
    suspend fun createTwoPlayerQuiozId(
        @Header("Authorization") token: String,
        @Body model: CreateQuizTwoPlayerDataModel
    ): Response<QuizModel>

    /**
     * Posts SearchDataModel and decodes into SearchopponentModel.
     */
    @POST("search-opponent")
    suspend fun searchOpponent(
        @Header("Authorization") token: String,
        @Body model: SearchDataModel
    ): Response<SearchopponentModel>

    /**
     * Shares QuizCompleteStatusRequest with quizCompleteStatus further down.
     */
    @POST("user-solo-quiz-complete-status")
    suspend fun soloQuizCompleteStatus(
        @Header("Authorization") token: String,
        @Body model: QuizCompleteStatusRequest
    ): Response<EmailSupportModel>

    /**
     * The solo counterpart of quizScore, with identical types.
     */
    @POST("user-solo-quiz-score")
    suspend fun soloQuizScore(
        @Header("Authorization") token: String,
        @Body model: QuizScoreRequest
    ): Response<QuizScoreResponse>

    /**
     * Posts UpdateQuizUserRequest and returns UpdateQuizUserResponse.
     */
    @POST("update-quiz-user")
    suspend fun updateQuizUser(
        @Header("Authorization") token: String,
        @Body model: UpdateQuizUserRequest
    ): Response<UpdateQuizUserResponse>

    /**
     * Single and double player updates share UpdateSinglePlayerDataModel and
     * UpdateSinglePlayerQuizModel. The path alone picks the mode.
     */
    @POST("update-single-player-quiz")
    suspend fun updateSinglePlayerQuiz(
        @Header("Authorization") token: String,
        @Body model: UpdateSinglePlayerDataModel
    ): Response<UpdateSinglePlayerQuizModel>

    /**
     * The same types as updateSinglePlayerQuiz, on the double-player path.
     */
    @POST("update-double-player-quiz")
    suspend fun updateDoublePlayerQuiz(
        @Header("Authorization") token: String,
        @Body model: UpdateSinglePlayerDataModel
    ): Response<UpdateSinglePlayerQuizModel>

    /**
     * Posts UpdateQuizNotificationRequest and gets a generic acknowledgement.
     */
    @POST("update-quiz-notification")
    suspend fun updateQuizNotification(
        @Header("Authorization") token: String,
        @Body model: UpdateQuizNotificationRequest
    ): Response<EmailSupportModel>

    /**
     * Decodes into ForgetModel, the type the auth calls use, not the generic EmailSupportModel.
     */
    @POST("update-online-status")
    suspend fun updateOnlineStatus(
        @Header("Authorization") token: String,
        @Body model: OnlineStatusDataModel
    ): Response<ForgetModel>

    /**
     * Updates a link through a body. The link itself comes from createQuizLink, which needs only
     * the token.
     */
    @POST("update-quiz-link")
    suspend fun updateQuizLink(
        @Header("Authorization") token: String,
        @Body model: UpdateQuizLinkRequest
    ): Response<EmailSupportModel>

    /**
     * The response body must decode as a list of GetMyInvitedUsers.
     */
    @GET("get-my-invited-users")
    suspend fun getMyInvitedUsers(
        @Header("Authorization") token: String,
    ): Response<ArrayList<GetMyInvitedUsers>>

    /**
     * A GET carrying only the token. The server returns a new link in CreateQuizLinkResponse.
     */
    @GET("create-quiz-link")
    suspend fun createQuizLink(
        @Header("Authorization") token: String,
    ): Response<CreateQuizLinkResponse>



    /**
     * Same request model as soloQuizCompleteStatus, on the non-solo path.
     */
    @POST("user-quiz-complete-status")
    suspend fun quizCompleteStatus(
        @Header("Authorization") token: String,
        @Body model: QuizCompleteStatusRequest
    ): Response<EmailSupportModel>

    /**
     * Writes settings with UpdateUserSetting. getUserSettings reads them back as GetUserSettings.
     */
    @POST("update-user-setting")
    suspend fun updateUserSetting(
        @Header("Authorization") token: String,
        @Body model: UpdateUserSetting
    ): Response<EmailSupportModel>

    /**
     * Read-only GET paired with updateUserSetting.
     */
    @GET("get-user-settings")
    suspend fun getUserSettings(
        @Header("Authorization") token: String,
    ): Response<GetUserSettings>

    /**
     * A GET carrying only the token, with no indication of which bonus to reset.
     */
    @GET("reset-daily-bonus")
    suspend fun resetDailyBonus(
        @Header("Authorization") token: String,
    ): Response<EmailSupportModel>

    /**
     * Returns GetDailyBonusResponse. Claiming goes through claimedDailyBonus.
     */
    @GET("get-daily-bonus")
    suspend fun getDailyBonus(
        @Header("Authorization") token: String,
    ): Response<GetDailyBonusResponse>

    /**
     * Posts ClaimedDailyBonusRequest to record a claim and returns a generic acknowledgement.
     */
    @POST("claimed-daily-bonus")
    suspend fun claimedDailyBonus(
        @Header("Authorization") token: String,
        @Body model: ClaimedDailyBonusRequest
    ): Response<EmailSupportModel>

    /**
     * Shares request and response types with the solo variant. Only the path differs.
     */
    @POST("check-category-respin")
    suspend fun checkCategoryRespin(
        @Header("Authorization") token: String,
        @Body model: CheckCategoryRespinRequest
    ): Response<CheckCategoryRespinResponse>

    /**
     * The solo counterpart of checkCategoryRespin.
     */
    @POST("check-category-respin-for-solo")
    suspend fun checkCategoryRespinForSolo(
        @Header("Authorization") token: String,
        @Body model: CheckCategoryRespinRequest
    ): Response<CheckCategoryRespinResponse>

    /**
     * Shares UpdateTimePerQuesRequest with the double-player variant.
     */
    @POST("update-time-per-question-in-single-player")
    suspend fun updateTimePerQuestionInSinglePlayer(
        @Header("Authorization") token: String,
        @Body model: UpdateTimePerQuesRequest
    ): Response<EmailSupportModel>

    /**
     * The double-player counterpart of updateTimePerQuestionInSinglePlayer.
     */
    @POST("update-time-per-question-in-double-player")
    suspend fun updateTimePerQuestionInDoublePlayer(
        @Header("Authorization") token: String,
        @Body model: UpdateTimePerQuesRequest
    ): Response<EmailSupportModel>

    /**
     * Posts SaveOfferWallCurrencyRequest and gets a generic acknowledgement.
     */
    @POST("save-offer-wall-currency")
    suspend fun saveOfferWallCurrency(
        @Header("Authorization") token: String,
        @Body model: SaveOfferWallCurrencyRequest
    ): Response<EmailSupportModel>

    /**
     * Posts UpdatePointsPerLevelRequest and gets a generic acknowledgement.
     */
    @POST("update-points-per-level")
    suspend fun updatePointsPerLevel(
        @Header("Authorization") token: String,
        @Body model: UpdatePointsPerLevelRequest
    ): Response<EmailSupportModel>

    /**
     * Posts UserOngoingQuizForNotificationRequest and gets UserOngoingQuizForNotiResponse, unlike
     * the body-less ongoingQuiz call.
     */
    @POST("user-ongoing-quiz-for-notification")
    suspend fun userOngoingQuizForNotification(
        @Header("Authorization") token: String,
        @Body model: UserOngoingQuizForNotificationRequest
    ): Response<UserOngoingQuizForNotiResponse>

    /**
     * Read-only GET returning GetIqMapResponse.
     */
    @GET("get-iq-map")
    suspend fun getIqMap(
        @Header("Authorization") token: String,
    ): Response<GetIqMapResponse>

    /**
     * Shares TotalUsedCategoryRequest with the solo variant.
     */
    @POST("user-total-used-category")
    suspend fun totalUsedCategory(
        @Header("Authorization") token: String,
        @Body model: TotalUsedCategoryRequest
    ): Response<EmailSupportModel>

    /**
     * The solo counterpart of totalUsedCategory.
     */
    @POST("user-total-used-category-for-solo")
    suspend fun totalUsedCategoryForSolo(
        @Header("Authorization") token: String,
        @Body model: TotalUsedCategoryRequest
    ): Response<EmailSupportModel>

    /**
     * Takes the token plus a ClearDeviceTokenRequest body, the reverse of submitDeviceDetail.
     */
    @POST("clear-device-token")
    suspend fun clearDeviceToken(
        @Header("Authorization") token: String,
        @Body model: ClearDeviceTokenRequest
    ): Response<EmailSupportModel>

    /**
     * Both category calls decode into a list of CategoryModel and differ only in their path.
     */
    @GET("get-master-category")
    suspend fun getcategory(
        @Header("Authorization") token: String
    ): Response<ArrayList<CategoryModel>>

    /**
     * Same return type as getcategory, on a separate path.
     */
    @GET("get-master-category-without-infection")
    suspend fun getcategoryWithoutInfection(
        @Header("Authorization") token: String
    ): Response<ArrayList<CategoryModel>>

    /**
     * Sends the session token in an X-Authorization header rather than Authorization, verbatim
     * like every other header here. Its path resolves against the base URL of the Retrofit
     * instance that creates this interface, like every other method.
     */
    @POST("GetLeaderboard")
    suspend fun getLeaderboard(
        @Header("X-Authorization") sessionToken: String,
        @Body model: GetLeaderboardRequest
    ): Response<GetLeaderboardResponse>

    /**
     * Sends no header at all and posts to the LoginWithCustomID path, whatever the method name
     * suggests.
     */
    @POST("LoginWithCustomID")
    suspend fun loginWithAndroidDeviceID(
        @Body model: LoginWithAndroidDeviceIDRequest
    ): Response<LoginWithAndroidDeviceIDResponse>

    /**
     * Sends an UpdateSessionTicketRequest, a type from the same PlayFabModel package as the two
     * calls above, with the app's own Authorization token.
     */
    @POST("update-session-ticket")
    suspend fun updateSessionTicket(
        @Header("Authorization") token: String,
        @Body model: UpdateSessionTicketRequest
    ): Response<EmailSupportModel>

    /**
     * A GET carrying only the token that returns a generic acknowledgement.
     */
    @GET("create-user-daily-bonus")
    suspend fun createUserDailyBonus(
        @Header("Authorization") token: String
    ): Response<EmailSupportModel>

    /**
     * Uses a different path and response type from getStatsIq.
     */
    @GET("user-accuracy")
    suspend fun userAccuracy(
        @Header("Authorization") token: String
    ): Response<UserAccuracyResponse>

    /**
     * Takes no token and no parameters, so it is a bare GET returning GetAwsCredentialsResponse.
     */
    @GET("get-aws-credentials")
    suspend fun getAwsCredentials(): Response<GetAwsCredentialsResponse>

}
