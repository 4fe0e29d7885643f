// Stand-in of NeoForge 21.1 (IModBusEvent): plain replacement written from the mod's calls.
package net.neoforged.fml.event;

/** Marker for events posted on a mod's own bus rather than NeoForge.EVENT_BUS. */
public interface IModBusEvent {}
