/*
 * Holds a pair of probabilities behind plain getters and setters; both start at 0.0 until set.
 */
package ai.begin.android.api.responses;

public class InferenceResponse {
    double not_fake_prob = 0.0;
    double fake_prob = 0.0;

    public double getNot_fake_prob() {
        return not_fake_prob;
    }

    public void setNot_fake_prob(double not_fake_prob) {
        this.not_fake_prob = not_fake_prob;
    }

    public double getFake_prob() {
        return fake_prob;
    }

    public void setFake_prob(double fake_prob) {
        this.fake_prob = fake_prob;
    }
}
