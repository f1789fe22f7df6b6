// Stand-in for Minecraft's ClientPacketListener: the client's play connection, handed to connection events
// (no member is called; payloads go through ClientPlayNetworking and host.Loopback).
package net.minecraft.client.multiplayer;

public final class ClientPacketListener {}
