// Stand-in for Moloco's user-intent protobuf outer class (no reachable registry serves the SDK): the
// ad-interaction messages that the project's UserIntentMapper.kt builds.
package com.moloco.sdk;

/**
 * Plain immutable value types nested like protobuf messages: an enum of button kinds, and a
 * two-float Position and two-int Size, each made only through its static newBuilder() and build(),
 * where any coordinate not set stays 0.
 */
public final class UserIntent {
    private UserIntent() {
    }

    public static final class UserAdInteractionExt {
        private UserAdInteractionExt() {
        }

        public static final class Button {
            private Button() {
            }

            public enum Type {
                NONE,
                CLOSE,
                SKIP,
                DEC_SKIP,
                MUTE,
                UNMUTE,
                CTA,
                REPLAY
            }
        }

        public static final class Position {
            private final float x;
            private final float y;

            private Position(float x, float y) {
                this.x = x;
                this.y = y;
            }

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder {
                private float x;
                private float y;

                public Builder setX(float x) {
                    this.x = x;
                    return this;
                }

                public Builder setY(float y) {
                    this.y = y;
                    return this;
                }

                public Position build() {
                    return new Position(x, y);
                }
            }
        }

        public static final class Size {
            private final int w;
            private final int h;

            private Size(int w, int h) {
                this.w = w;
                this.h = h;
            }

            public int getW() {
                return w;
            }

            public int getH() {
                return h;
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder {
                private int w;
                private int h;

                public Builder setW(int w) {
                    this.w = w;
                    return this;
                }

                public Builder setH(int h) {
                    this.h = h;
                    return this;
                }

                public Size build() {
                    return new Size(w, h);
                }
            }
        }
    }
}
