// Stand-in for anko-commons 0.10.8 (org.jetbrains.anko, not served): the app only implements this interface.
package org.jetbrains.anko

interface AnkoLogger
