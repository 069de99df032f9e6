pc page
