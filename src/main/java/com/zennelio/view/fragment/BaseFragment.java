/*
 * Base for plain fragments. It offers a long toast helper and a typed lookup of the host
 * activity's dependency component, and it stores the trace object passed in by the New Relic agent
 * through TraceFieldInterface.
 */
package com.zennelio.view.fragment;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zennelio.di.HasComponent;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

public abstract class BaseFragment extends Fragment implements TraceFieldInterface {
    public Trace _nr_trace;

    protected void showToastMessage(String message) {
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("unchecked")
    protected <C> C getComponent(Class<C> componentType) {
        return componentType.cast(((HasComponent<C>) getActivity()).getComponent());
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {
        }
    }

}
