/*
 * Code entry pairing codeKey with codeValue, tagged by type and valueType, all empty by default.
 */
package com.zennedor.fglawstaff.entity

class SysCodeBeanEntity {

    var codeKey: String = ""
    var codeValue: String = ""
    var type: String = ""
    var valueType: String = ""

}
