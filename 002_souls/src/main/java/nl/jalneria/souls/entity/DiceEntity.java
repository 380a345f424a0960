/*
 * Implements a die as a world entity with its own simple physics. A player throws it by
 * interacting, and it then falls and slides. Once it rests on the ground, the server picks one of
 * 24 rest orientations, derives the top-face value and announces the roll to nearby players. The
 * value, landed flag, color and orientation are tracked data that the client renderer reads, and
 * FACE_VALUES and orientationForIndex are shared with that renderer so the face drawn on top
 * matches the announced value. Sneaking interaction or an attack turns it back into an item that
 * keeps its color, and fire or lava destroys it.
 */
package nl.jalneria.souls.entity;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_265;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_4770;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_9282;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import nl.jalneria.souls.registry.ModEntities;
import nl.jalneria.souls.registry.ModItems;
import nl.jalneria.souls.soul.SoulState;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class DiceEntity extends class_1297 {
    /**
     * Tracked values read by the renderer; rollTo writes VALUE, ORIENT and LANDED together so they
     * stay consistent.
     */
    private static final class_2940<Integer> VALUE = class_2945.method_12791(DiceEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> LANDED = class_2945.method_12791(DiceEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> COLOR = class_2945.method_12791(DiceEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> ORIENT = class_2945.method_12791(DiceEntity.class, class_2943.field_13327);

    public static final int DEFAULT_COLOR = 0xFFFFFF;
    private static final double ANNOUNCE_RADIUS = 16.0;

    /**
     * Value on each face, indexed like FACE_NORMALS; opposite faces (indices 0/1, 2/3, 4/5) sum to
     * seven.
     */
    public static final int[] FACE_VALUES = {1, 6, 2, 5, 3, 4};
    private static final Vector3f[] FACE_NORMALS = {
            new Vector3f(0, 1, 0), new Vector3f(0, -1, 0),
            new Vector3f(1, 0, 0), new Vector3f(-1, 0, 0),
            new Vector3f(0, 0, 1), new Vector3f(0, 0, -1)
    };
    private static final Vector3f UP = new Vector3f(0, 1, 0);
    /**
     * Six possible upward faces times four quarter-turn yaws.
     */
    private static final int ORIENTATIONS = 24;
    private static final double GRAVITY = 0.04;

    /**
     * Ticks since creation, incremented in method_5773 on whichever side ticks; the renderer feeds
     * it to tumbleQuat.
     */
    public int age;
    /**
     * Set by setRoller on each throw and saved to NBT; announceRoll uses them for the message name
     * and its color, with fallbacks when null.
     */
    private UUID rollerUuid;
    private String rollerName;

    public DiceEntity(class_1299<? extends DiceEntity> type, class_1937 world) {
        super(type, world);
    }

    public DiceEntity(class_1937 world, double x, double y, double z) {
        this(ModEntities.DICE, world);
        this.method_5814(x, y, z);
    }

    public int getValue() {
        return this.field_6011.method_12789(VALUE);
    }

    public boolean isLanded() {
        return this.field_6011.method_12789(LANDED);
    }

    public int getOrient() {
        return this.field_6011.method_12789(ORIENT);
    }

    public int getColor() {
        return this.field_6011.method_12789(COLOR);
    }

    public void setColor(int rgb) {
        // Masks to 24 bits, so 0xFF123456 is stored as 0x123456.
        this.field_6011.method_12778(COLOR, rgb & 0xFFFFFF);
    }

    public void setRoller(class_1657 player) {
        this.rollerUuid = player.method_5667();
        this.rollerName = player.method_7334().getName();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(VALUE, 1);
        builder.method_56912(LANDED, false);
        builder.method_56912(COLOR, DEFAULT_COLOR);
        builder.method_56912(ORIENT, 0);
    }

    public static Quaternionf tumbleQuat(float t) {
        Matrix3f m = new Matrix3f();
        // Rotates about X, Y and Z at 23, 17 and 13 degrees per tick; at t = 10 that is 230, 170
        // and 130 degrees, and the result depends only on t.
        m.rotateX((float) Math.toRadians(t * 23.0));
        m.rotateY((float) Math.toRadians(t * 17.0));
        m.rotateZ((float) Math.toRadians(t * 13.0));
        return m.getNormalizedRotation(new Quaternionf());
    }

    // An orientation index picks the upward face (index / 4) and a quarter-turn yaw (index % 4)
    public static Quaternionf orientationForIndex(int orient) {
        // floorMod keeps negative input in range: -1 becomes 23, giving up face 5 (-Z) and yaw 3.
        int idx = Math.floorMod(orient, ORIENTATIONS);
        int up = idx / 4;
        int yaw = idx % 4;
        Quaternionf faceRot = new Quaternionf().rotationTo(FACE_NORMALS[up], UP);
        Quaternionf yawRot = new Quaternionf().rotateY(yaw * ((float) (Math.PI / 2)));
        // The product applies faceRot first, turning that face's normal onto +Y, then the yaw
        // about Y, which leaves the top face unchanged; index 13 turns the -X face (value 5) up
        // and adds a 90 degree turn.
        return yawRot.mul(faceRot);
    }

    public static int valueForOrient(int orient) {
        // Same index split as orientationForIndex, so -1 gives face 5 and value 4.
        return FACE_VALUES[Math.floorMod(orient, ORIENTATIONS) / 4];
    }

    /**
     * Setting LANDED here stops method_5773 from rolling again, since it only rolls while LANDED
     * is false.
     */
    private void rollTo(int orient) {
        this.field_6011.method_12778(ORIENT, orient);
        this.field_6011.method_12778(VALUE, valueForOrient(orient));
        this.field_6011.method_12778(LANDED, true);
    }

    public void placeLanded() {
        // Places the die at rest with a random face and no roll announcement, unlike the landing
        // path in method_5773.
        rollTo(this.field_5974.method_43048(ORIENTATIONS));
        this.method_18799(class_243.field_1353);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.age++;
        // Fire and lava handling runs only on the server; returning right after removal skips
        // movement for this tick.
        if (!this.method_37908().field_9236 && this.touchingFireOrLava()) {
            if (this.method_37908() instanceof class_3218 serverWorld) {
                serverWorld.method_14199(class_2398.field_11251,
                        this.method_23317(), this.method_23318() + 0.1, this.method_23321(),
                        6, 0.1, 0.1, 0.1, 0.01);
            }
            this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                    class_3417.field_15102, class_3419.field_15245, 0.5f, 1.6f);
            this.method_31472();
            return;
        }
        // A die inside a collision shape is moved up to at least one above its block position plus
        // 0.02 and given the same 0.34 upward speed as a throw.
        if (!this.method_37908().field_9236 && this.isStuckInBlock()) {
            class_2338 pos = this.method_24515();
            this.method_5814(this.method_23317(), Math.max(this.method_23318(), pos.method_10264() + 1.0) + 0.02, this.method_23321());
            this.method_18800(this.method_18798().field_1352, 0.34, this.method_18798().field_1350);
            this.field_6037 = true;
        }
        class_243 v = this.method_18798();
        // Gravity of 0.04 per tick is skipped when method_5740 reports true.
        if (!this.method_5740()) {
            v = v.method_1031(0, -GRAVITY, 0);
        }
        method_18799(v);
        this.method_5784(class_1313.field_6308, this.method_18798());
        v = this.method_18798();
        // After moving, field_5992 zeroes vertical speed; field_5976 zeroes horizontal speed only
        // while method_24828 is false.
        if (this.field_5992) {
            v = new class_243(v.field_1352, 0, v.field_1350);
        }
        if (this.field_5976) {
            v = new class_243(this.method_24828() ? v.field_1352 : 0.0, v.field_1351, this.method_24828() ? v.field_1350 : 0.0);
        }
        // Horizontal drag is 0.55 on the ground and 0.98 otherwise, and components under 0.001
        // snap to zero so sliding ends; 0.15 on the ground becomes 0.0825, then about 0.045.
        double drag = this.method_24828() ? 0.55 : 0.98;
        v = new class_243(Math.abs(v.field_1352) < 0.001 ? 0.0 : v.field_1352 * drag, v.field_1351 * 0.98, Math.abs(v.field_1350) < 0.001 ? 0.0 : v.field_1350 * drag);
        this.method_18799(v);

        // The rest test requires squared speed below 0.0004 (speed under 0.02), vertical speed
        // under 0.02, ground contact and LANDED false, so each throw yields one roll and one
        // announcement.
        if (!this.method_37908().field_9236 && !this.isLanded() && this.method_24828() && this.method_18798().method_37268() < 0.0004 && Math.abs(this.method_18798().field_1351) < 0.02) {
            this.rollTo(this.field_5974.method_43048(ORIENTATIONS));
            this.method_5783(class_3417.field_14808, 0.5f, 1.6f);
            this.announceRoll(this.getValue());
        }
    }

    private boolean touchingFireOrLava() {
        if (this.method_5809() || this.method_5771()) {
            return true;
        }
        class_2338 pos = this.method_24515();
        // Also counts when the block at the entity's block position is a class_4770 or carries the
        // class_3481.field_21952 tag.
        return this.method_37908().method_8320(pos).method_26204() instanceof class_4770
                || this.method_37908().method_8320(pos).method_26164(class_3481.field_21952);
    }

    private boolean isStuckInBlock() {
        // The box after method_35580 with 1.0e-3 per axis is tested against nearby collision
        // shapes; the first non-empty shape means stuck.
        class_238 box = this.method_5829().method_35580(1.0e-3, 1.0e-3, 1.0e-3);
        for (class_265 shape : this.method_37908().method_20812(this, box)) {
            if (!shape.method_1110()) {
                return true;
            }
        }
        return false;
    }

    private void announceRoll(int value) {
        // Name color comes from the roller's soul via SoulState, assigning one if needed, and
        // stays white without a recorded roller or a server; the name falls back to "A die"
        // independently.
        int soulColor = DEFAULT_COLOR;
        MinecraftServer server = this.method_5682();
        if (this.rollerUuid != null && server != null) {
            soulColor = SoulState.get(server).getOrAssign(this.rollerUuid).soul().rgb();
        }
        String name = this.rollerName != null ? this.rollerName : "A die";
        class_2583 soulStyle = class_2583.field_24360.method_27703(class_5251.method_27717(soulColor)).method_10978(false);
        class_2583 gray = class_2583.field_24360.method_10977(class_124.field_1080).method_10978(false);
        class_2583 diceStyle = class_2583.field_24360.method_27703(class_5251.method_27717(this.getColor())).method_10978(false);
        class_5250 message = class_2561.method_43473()
                .method_10852(class_2561.method_43470(name).method_10862(soulStyle))
                .method_10852(class_2561.method_43470(" has rolled a ").method_10862(gray))
                .method_10852(class_2561.method_43470(String.valueOf(value)).method_10862(diceStyle))
                .method_10852(class_2561.method_43470("!").method_10862(gray));
        // Squared distance is compared with 256 so only players within 16 blocks receive the
        // message.
        double radiusSq = ANNOUNCE_RADIUS * ANNOUNCE_RADIUS;
        for (class_1657 player : this.method_37908().method_18456()) {
            if (player.method_5858(this) <= radiusSq) {
                player.method_7353(message, false);
            }
        }
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // The client only reports success; the throw or pick-up happens on the server.
        if (this.method_37908().field_9236) {
            return class_1269.field_5812;
        }
        if (player.method_5715()) {
            this.pickUp(player);
        } else {
            this.setRoller(player);
            // Random direction in [0, 2π) with horizontal speed 0.12 to 0.18 plus 0.34 upward;
            // angle 0 with speed 0.15 gives (0.15, 0.34, 0).
            double angle = this.field_5974.method_43058() * Math.PI * 2.0;
            double horizontal = 0.12 + this.field_5974.method_43058() * 0.06;
            this.method_18800(Math.cos(angle) * horizontal, 0.34, Math.sin(angle) * horizontal);
            this.field_6037 = true;
            // Clearing LANDED re-arms the rest test in method_5773, so a new value is rolled when
            // the die stops.
            this.field_6011.method_12778(LANDED, false);
            this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                    class_3417.field_15012, class_3419.field_15248, 0.4f, 1.5f);
        }
        return class_1269.field_5812;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Does nothing on the client or once the entity is removed, so a later hit cannot drop a
        // second item.
        if (this.method_37908().field_9236 || this.method_31481()) {
            return false;
        }
        // Only player attackers act: sneaking picks it up, the method_31549 field_7477 flag
        // removes it with no drop, and otherwise it drops as an item; other sources return false
        // and leave it intact.
        if (source.method_5529() instanceof class_1657 player) {
            if (player.method_5715()) {
                pickUp(player);
            } else if (player.method_31549().field_7477) {
                this.method_31472();
            } else {
                this.method_5775(createDieStack());
                this.method_31472();
            }
            return true;
        }
        return false;
    }

    private void pickUp(class_1657 player) {
        class_1799 die = createDieStack();
        int selected = player.method_31548().field_7545;
        // Tries the selected slot first, then anywhere in the inventory, and drops the stack only
        // if both report false.
        if (!player.method_31548().method_7367(selected, die) && !player.method_31548().method_7394(die)) {
            player.method_7328(die, false);
        }
        this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                class_3417.field_15197, class_3419.field_15248, 0.4f, 1.4f);
        this.method_31472();
    }

    private class_1799 createDieStack() {
        class_1799 die = new class_1799(ModItems.DICE);
        // The white default gets no class_9282 component, so only recolored dice carry color data.
        if (this.getColor() != DEFAULT_COLOR) {
            die.method_57379(class_9334.field_49644, new class_9282(this.getColor(), false));
        }
        return die;
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    public boolean method_5810() {
        return true;
    }

    @Override
    public boolean method_30948() {
        return false;
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        // Value is clamped to 1..6 and defaults to 1 when absent; Orient is wrapped into 0..23,
        // and Color is masked to 24 bits or falls back to white.
        this.field_6011.method_12778(VALUE, class_3532.method_15340(nbt.method_10545("Value") ? nbt.method_10550("Value") : 1, 1, 6));
        this.field_6011.method_12778(LANDED, nbt.method_10577("Landed"));
        this.field_6011.method_12778(ORIENT, Math.floorMod(nbt.method_10550("Orient"), ORIENTATIONS));
        this.field_6011.method_12778(COLOR, nbt.method_10545("Color") ? nbt.method_10550("Color") & 0xFFFFFF : DEFAULT_COLOR);
        // Roller fields become null when absent, which announceRoll covers with its fallbacks.
        this.rollerUuid = nbt.method_25928("RollerUuid") ? nbt.method_25926("RollerUuid") : null;
        this.rollerName = nbt.method_10545("RollerName") ? nbt.method_10558("RollerName") : null;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10569("Value", this.getValue());
        nbt.method_10556("Landed", this.isLanded());
        nbt.method_10569("Orient", this.getOrient());
        nbt.method_10569("Color", this.getColor());
        // Roller fields are written only when set, matching the presence checks in method_5749.
        if (this.rollerUuid != null) {
            nbt.method_25927("RollerUuid", this.rollerUuid);
        }
        if (this.rollerName != null) {
            nbt.method_10582("RollerName", this.rollerName);
        }
    }
}
