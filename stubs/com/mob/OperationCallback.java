// Stand-in for MobTech's MobSDK (com.mob), not the real SDK: the result callback of an SDK operation.
package com.mob;

public interface OperationCallback<T> {
    void onComplete(T data);
}
