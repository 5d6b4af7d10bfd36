package com.fenvarix.charlespenzon.reviews;

/**
 * A review. Only used as the element type of a list that GiftcardMy declares and never fills.
 */
public class ReviewObj {
}
