// Stands in for the Minecraft server's API (Bukkit 1.5.2, CraftBukkit v1_5_R2): only what the plugin and the console call.
package net.minecraft.server.v1_5_R2;

public class Packet62NamedSoundEffect {
	private final String sound;
	private final double x;
	private final double y;
	private final double z;
	private final float volume;
	private final float pitch;

	public Packet62NamedSoundEffect(String sound, double x, double y, double z, float volume, float pitch) {
		this.sound = sound;
		this.x = x;
		this.y = y;
		this.z = z;
		this.volume = volume;
		this.pitch = pitch;
	}

	@Override
	public String toString() {
		return "Packet62NamedSoundEffect " + sound + " at " + x + " " + y + " " + z + " volume " + volume + " pitch " + pitch;
	}
}
