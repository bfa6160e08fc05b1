package com.pelvavo.ishow.ui.user;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.network.request.BaseUserRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;
import com.pelvavo.ishow.repository.network.response.UserBasicResponse;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Test helper: one call of the app's repository, waited for on the main looper. */
final class Fetch {

    @SuppressWarnings("unchecked")
    static <T extends BaseResponse> T of(Consumer<RemoteRepository.RequestListener<T>> call) {
        AtomicReference<Object> got = new AtomicReference<>();
        call.accept(new RemoteRepository.RequestListener<T>() {
            @Override
            public void onSuccess(T data) {
                got.set(data);
            }

            @Override
            public void onFailure(int code, String message) {
                got.set(new AssertionError("request failed: " + code + " " + message));
            }
        });
        Backend.waitFor(() -> got.get() != null);
        if (got.get() instanceof AssertionError) {
            throw (AssertionError) got.get();
        }
        return (T) got.get();
    }

    /** The user as the logged-in user sees them (get_user_detail_info). */
    static UserBasicResponse.UserBasicBean user(String userIdCode) {
        UserBasicResponse response = of(l -> RemoteRepository.getInstance().userBasic(new BaseUserRequest(userIdCode), l));
        return response.getData();
    }
}
