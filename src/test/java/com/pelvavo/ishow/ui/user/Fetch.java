package com.pelvavo.ishow.ui.user;

import com.pelvavo.ishow.repository.manager.Result;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.network.request.BaseUserRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;
import com.pelvavo.ishow.repository.network.response.UserBasicResponse;

import java.util.function.Consumer;

/** Test helper: one call of the app's repository, waited for on the main looper. */
final class Fetch {

    static <T extends BaseResponse> T of(Consumer<RemoteRepository.RequestListener<T>> call) {
        Result<T> result = new Result<>();
        call.accept(result);
        return result.ok();
    }

    /** The user as the logged-in user sees them (get_user_detail_info). */
    static UserBasicResponse.UserBasicBean user(String userIdCode) {
        UserBasicResponse response = of(l -> RemoteRepository.getInstance().userBasic(new BaseUserRequest(userIdCode), l));
        return response.getData();
    }
}
