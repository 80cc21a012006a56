// Stand-in for BidMachine's ad extension message (no reachable registry serves the SDK): its rendering
// configuration is a list of phases, each a list of components (name, source), and it round-trips
// through toByteArray/parseFrom.
package io.bidmachine.protobuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AdExtension {
    public static class Component {
        private final String name;
        private final String source;

        public Component(String name, String source) {
            this.name = name;
            this.source = source;
        }

        public String getName() {
            return name;
        }

        public String getSource() {
            return source;
        }
    }

    public static class Phase {
        private final List<Component> ads;

        public Phase(List<Component> ads) {
            this.ads = ads;
        }

        public List<Component> getAdsList() {
            return ads;
        }
    }

    public static class RenderingConfiguration {
        private final List<Phase> phases;

        public RenderingConfiguration(List<Phase> phases) {
            this.phases = phases;
        }

        public List<Phase> getPhasesList() {
            return phases;
        }
    }

    private final RenderingConfiguration renderingConfiguration;

    public AdExtension(RenderingConfiguration renderingConfiguration) {
        this.renderingConfiguration = renderingConfiguration;
    }

    public RenderingConfiguration getRenderingConfiguration() {
        return renderingConfiguration;
    }

    /**
     * Writes big-endian int counts and length-prefixed UTF-8 strings rather than the protobuf wire
     * format a generated message writes, so these bytes parse only with this stub's parseFrom.
     */
    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(renderingConfiguration.phases.size());
        for (Phase phase : renderingConfiguration.phases) {
            out.writeInt(phase.ads.size());
            for (Component component : phase.ads) {
                writeString(out, component.name);
                writeString(out, component.source);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * A generated protobuf parser throws InvalidProtocolBufferException on bad input, but here
     * short input throws EOFException and a negative string length throws
     * NegativeArraySizeException.
     */
    public static AdExtension parseFrom(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        List<Phase> phases = new ArrayList<>();
        for (int p = in.readInt(); p > 0; p--) {
            List<Component> ads = new ArrayList<>();
            for (int a = in.readInt(); a > 0; a--) {
                ads.add(new Component(readString(in), readString(in)));
            }
            phases.add(new Phase(ads));
        }
        return new AdExtension(new RenderingConfiguration(phases));
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(utf8.length);
        out.write(utf8);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] utf8 = new byte[in.readInt()];
        in.readFully(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }
}
