// Stand-in for Fabric API's SubmitRenderPhases: the phase a custom submit is drawn in.
package net.fabricmc.fabric.api.client.rendering.v1;

public enum SubmitRenderPhases { TRANSLUCENT_BLOCKS_AND_ITEMS }
