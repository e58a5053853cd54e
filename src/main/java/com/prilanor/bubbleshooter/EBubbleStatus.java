/*
 * States the bubble update step switches on: idle, flying, snapping, fading.
 */
package com.prilanor.bubbleshooter;

public enum EBubbleStatus 
{
    EBubble_Static,
    EBubble_Shot,
    EBubble_Move,
    EBubble_Removing;
}
