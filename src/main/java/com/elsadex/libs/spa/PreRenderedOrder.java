package com.elsadex.libs.spa;

import java.io.Serializable;

/**
 * An order prepared by the app, handed to the shop page as "FujifilmOrder" in its start-up data.
 */
public class PreRenderedOrder implements Serializable {
}
