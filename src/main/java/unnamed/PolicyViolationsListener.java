/*
 * When the policy-violations experiment flag reads true, it copies the "policy_violations" entry
 * from a message map into the shared AdResponseState. The write happens under the state's own
 * lock.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;

public final class PolicyViolationsListener implements MapMessageHandler {
    public final AdResponseState state;

    public PolicyViolationsListener(AdResponseState state) {
        this.state = state;
    }

    @Override
    public final void onPolicyViolations(Map<String, String> map) {
        ExperimentFlag<Boolean> experimentFlag = AdFlags.POLICY_VIOLATIONS_ENABLED;
        if (AdClientRegistry.INSTANCE.flagReader.get(experimentFlag).booleanValue()) {
            String violations = map.get("policy_violations");
            // A null or empty value leaves the stored violations unchanged.
            if (!TextUtils.isEmpty(violations)) {
                AdResponseState state = this.state;
                synchronized (state) {
                    state.policyViolations = violations;
                }
            }
        }
    }
}
