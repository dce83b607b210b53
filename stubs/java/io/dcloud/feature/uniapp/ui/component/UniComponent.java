// Stand-in for the uni-app runtime's component base class.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

public abstract class UniComponent<T extends View> {
    protected UniSDKInstance mUniSDKInstance;

    /**
     * The parent and the component data are dropped in this stub; the uni-app class keeps them.
     */
    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        this.mUniSDKInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    /** Called by the host when it creates the component's view. */
    public T createView() {
        return initComponentHostView(getContext());
    }

    public Context getContext() {
        return mUniSDKInstance.getContext();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mUniSDKInstance.fireEvent(this, type, params);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void destroy() {
    }
}
