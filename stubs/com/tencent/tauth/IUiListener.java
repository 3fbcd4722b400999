// Stand-in for the QQ SDK's IUiListener, which no package registry serves: receives the result
// of a share handed to the QQ app.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
