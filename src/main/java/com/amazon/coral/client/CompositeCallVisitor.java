package com.amazon.coral.client;

import com.amazon.coral.service.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a list of visitors to a call, in the order they were added.
 */
public final class CompositeCallVisitor implements CallVisitor {
    private final List<CallVisitor> visitors;

    private CompositeCallVisitor(List<CallVisitor> visitors) {
        this.visitors = visitors;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void apply(Call call) {
        for (CallVisitor visitor : visitors) {
            visitor.apply(call);
        }
    }

    /**
     * Collects the visitors of a {@link CompositeCallVisitor}.
     */
    public static final class Builder {
        private final List<CallVisitor> visitors = new ArrayList<>();

        private Builder() {
        }

        public Builder add(CallVisitor visitor) {
            visitors.add(visitor);
            return this;
        }

        public CompositeCallVisitor build() {
            return new CompositeCallVisitor(new ArrayList<>(visitors));
        }
    }
}
